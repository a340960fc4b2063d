/*
 * Lets the user pick files or a folder in a JavaFX dialog owned by the main controller's stage,
 * then copies them into, or deletes them from, a given directory. Each operation shows its chooser
 * on the calling thread. If something was chosen, the file work is done on a new Thread and the
 * given callback runs there afterwards, so the callback is not on the FX thread. Copying goes
 * through FileTools, and deleting is limited to entries directly inside the given directory. A
 * null stage or an empty choice ends the call without work.
 */
package jalvazo.app.menu;

import jalvazo.app.NLFXMainController;
import jalvazo.com.env.Environments;
import jalvazo.com.file.FileTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public final class ImportAction {

    private NLFXMainController mainController;

    protected ImportAction(NLFXMainController mainController) {
        if (mainController == null) {
            throw new IllegalArgumentException("mainController is null.");
        }

        this.mainController = mainController;
    }

    /**
     * Trims the path; a null or blank one returns before any dialog is shown, otherwise the File
     * overload does the work.
     */
    protected void importFiles(String dirPath, String title, FileChooser.ExtensionFilter extensionFilter,
            Runnable onFilesCopied) {
        dirPath = dirPath == null ? null : dirPath.trim();
        if (dirPath == null || dirPath.isEmpty()) {
            return;
        }

        this.importFiles(new File(dirPath), title, extensionFilter, onFilesCopied);
    }

    /**
     * The target must be an existing directory; a check that throws is printed and treated as no
     * directory.
     */
    protected void importFiles(File directory, String title, FileChooser.ExtensionFilter extensionFilter,
            Runnable onFilesCopied) {
        try {
            if (directory == null || !directory.isDirectory()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        FileChooser chooser = new FileChooser();

        if (title != null && !title.isBlank()) {
            chooser.setTitle(title);
        }

        // The chooser lists the caller's filter first, then an all-files filter whose pattern is
        // "*.*" on macOS and "*" elsewhere.
        chooser.getExtensionFilters().clear();

        if (extensionFilter != null) {
            chooser.getExtensionFilters().add(extensionFilter);
        }

        if (Environments.isMac()) {
            chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("All file", "*.*"));
        } else {
            chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("All file", "*"));
        }

        Stage stage = this.mainController.getStage();
        List<File> files = stage == null ? null : chooser.showOpenMultipleDialog(stage);
        if (files == null || files.isEmpty()) {
            return;
        }

        // Files are copied one by one with FileTools.copyFile, passing false as its third
        // argument; the callback runs once after the loop.
        Thread thread = new Thread(() -> {
            for (File file : files) {
                if (file != null) {
                    FileTools.copyFile(file, directory, false);
                }
            }

            if (onFilesCopied != null) {
                onFilesCopied.run();
            }
        });

        thread.start();
    }

    protected void importDirectory(File directory, String title, Runnable onDirectoryCopied) {
        try {
            if (directory == null || !directory.isDirectory()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        DirectoryChooser chooser = new DirectoryChooser();

        if (title != null && !title.isBlank()) {
            chooser.setTitle(title);
        }

        Stage stage = this.mainController.getStage();
        // The copy target is a folder of the same name inside directory, so choosing a folder
        // named data copies into directory/data. A root choice, whose name is empty, stops here.
        File srcDir = stage == null ? null : chooser.showDialog(stage);
        String name = srcDir == null ? null : srcDir.getName();
        if (name == null || name.isEmpty()) {
            return;
        }

        File dstDir = new File(directory, name);

        Thread thread = new Thread(() -> {
            FileTools.copyAllFiles(srcDir, dstDir, false);

            if (onDirectoryCopied != null) {
                onDirectoryCopied.run();
            }
        });

        thread.start();
    }

    /**
     * Trims the path and, unless it is blank, hands a File for it to the other overload.
     */
    protected void deleteFiles(String dirPath, String title, FileChooser.ExtensionFilter extensionFilter,
            Runnable onFilesDeleted) {
        dirPath = dirPath == null ? null : dirPath.trim();
        if (dirPath == null || dirPath.isEmpty()) {
            return;
        }

        this.deleteFiles(new File(dirPath), title, extensionFilter, onFilesDeleted);
    }

    /**
     * directory is not checked here. When it is null, no initial directory is set, and the parent
     * test below keeps only files whose parent is null.
     */
    protected void deleteFiles(File directory, String title, FileChooser.ExtensionFilter extensionFilter,
            Runnable onFilesDeleted) {
        FileChooser chooser = new FileChooser();

        if (title != null && !title.isBlank()) {
            chooser.setTitle(title);
        }

        if (directory != null) {
            chooser.setInitialDirectory(directory);
        }

        chooser.getExtensionFilters().clear();

        if (extensionFilter != null) {
            chooser.getExtensionFilters().add(extensionFilter);
        }

        if (Environments.isMac()) {
            chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("All file", "*.*"));
        } else {
            chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("All file", "*"));
        }

        Stage stage = this.mainController.getStage();
        List<File> files = stage == null ? null : chooser.showOpenMultipleDialog(stage);
        if (files == null || files.isEmpty()) {
            return;
        }

        Thread thread = new Thread(() -> {
            for (File file : files) {
                if (file == null) {
                    continue;
                }

                File directory_ = file.getParentFile();
                // Skips any file not directly inside directory. The test uses File.equals on the
                // paths as given, not on canonical paths, so a file is deleted only when its
                // parent's abstract path matches directory's.
                if (directory == null ? directory != directory_ : !directory.equals(directory_)) {
                    continue;
                }

                try {
                    // The boolean from delete is not checked; the loop goes on to the next file
                    // either way.
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (onFilesDeleted != null) {
                onFilesDeleted.run();
            }
        });

        thread.start();
    }

    protected void deleteDirectory(File directory, String title, Runnable onDirectoryDeleted) {
        try {
            if (directory == null || !directory.isDirectory()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        DirectoryChooser chooser = new DirectoryChooser();

        if (title != null && !title.isBlank()) {
            chooser.setTitle(title);
        }

        if (directory != null) {
            chooser.setInitialDirectory(directory);
        }

        Stage stage = this.mainController.getStage();
        File dir = stage == null ? null : chooser.showDialog(stage);
        if (dir == null) {
            return;
        }

        // Only a subdirectory directly under directory may be deleted, compared by canonical path.
        try {
            if (!directory.getCanonicalFile().equals(dir.getCanonicalFile().getParentFile())) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Deletes everything in the chosen directory, then the directory itself, then a sibling
        // "<dir>.zip" file if one exists. Exceptions are printed and the callback still runs.
        Thread thread = new Thread(() -> {
            File zipFile = new File(dir.getAbsolutePath() + ".zip");

            try {
                // A failure in one entry is printed and the loop continues with the next. If
                // listFiles returns null, the outer catch takes it and dir is not removed.
                for (File file : dir.listFiles()) {
                    try (Stream<Path> paths = Files.walk(file.toPath())) {
                        // Sorting the walk in reverse puts children before their parents, so each
                        // directory is empty by the time it is deleted. For a/b.txt the walk gives
                        // a, then a/b.txt, and the reversed order deletes a/b.txt first.
                        for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                            Files.delete(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                dir.delete();
                if (zipFile != null && zipFile.isFile()) {
                    zipFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (onDirectoryDeleted != null) {
                onDirectoryDeleted.run();
            }
        });

        thread.start();
    }
}
