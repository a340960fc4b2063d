package jalvazo.com.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies files and folders.
 */
public final class FileTools {

    private FileTools() {
    }

    /**
     * Copies file (a folder with all it holds) into dir. Without overwrite an existing target stays
     * as it is. Returns true on success.
     */
    public static boolean copyFile(File file, File dir, boolean overwrite) {
        if (file == null || dir == null || !file.exists()) {
            return false;
        }

        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }

        File target = new File(dir, file.getName());
        if (file.isDirectory()) {
            return copyAllFiles(file, target, overwrite);
        }

        if (target.exists() && !overwrite) {
            return true;
        }

        try {
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Copies everything in srcDir into dstDir, made when missing.
     */
    public static boolean copyAllFiles(File srcDir, File dstDir, boolean overwrite) {
        if (srcDir == null || dstDir == null || !srcDir.isDirectory()) {
            return false;
        }

        if (!dstDir.isDirectory() && !dstDir.mkdirs()) {
            return false;
        }

        File[] files = srcDir.listFiles();
        if (files == null) {
            return false;
        }

        boolean status = true;
        for (File file : files) {
            status = copyFile(file, dstDir, overwrite) && status;
        }

        return status;
    }
}
