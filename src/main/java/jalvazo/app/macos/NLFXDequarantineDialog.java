/*
 * Shows a confirmation dialog. If the user presses OK, it runs xattr recursively to delete the
 * com.apple.quarantine attribute from the application bundle and from the Quantum ESPRESSO and
 * LAMMPS exec files, then reports success or failure in a second dialog. Each xattr call is a
 * separate process whose output is discarded, with a time limit per call.
 */
package jalvazo.app.macos;

import jalvazo.app.NLFXMain;
import jalvazo.com.env.Environments;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Asks the user, then removes the quarantine attribute of the program's files.
 */
public class NLFXDequarantineDialog {

    private static final String APPLICATION_NAME = "Contents";

    /**
     * Time limit per xattr call in milliseconds: 60000 ms is 60 seconds.
     */
    private static final long COMMAND_TIME = 60000L;

    /**
     * True when the user agreed and xattr succeeded on the application folder and on the Quantum
     * ESPRESSO and LAMMPS exec files (those missing are skipped).
     */
    public boolean showAndDequarantine() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        NLFXMain.initializeStyleSheets(alert);
        NLFXMain.initializeDialogOwner(alert);
        alert.setHeaderText("Remove the quarantine of macOS from this program ?");
        alert.setContentText("Runs \"xattr -r -d com.apple.quarantine\" on the application "
                + "and on the Quantum ESPRESSO and LAMMPS programs.");

        Optional<ButtonType> optButtonType = alert.showAndWait();
        // Cancel, closing the dialog, or any button other than OK counts as a refusal, and nothing
        // is run.
        if (optButtonType == null || !optButtonType.isPresent() || !ButtonType.OK.equals(optButtonType.get())) {
            return false;
        }

        // The bundle (the parent of Contents) holds the jar and every other file of the program.
        File appDir = Environments.getMacOS().getApplicationDirectory(APPLICATION_NAME);
        // A null lookup result, or a folder without a parent, is used as it is.
        appDir = appDir == null || appDir.getParentFile() == null ? appDir : appDir.getParentFile();

        File[] files = { appDir, Environments.getFilePaths().getQuantumESPRESSOExecFile(),
                Environments.getFilePaths().getLAMMPSExecFile() };

        boolean status = true;
        for (File file : files) {
            if (file != null && file.exists()) {
                // dequarantine is placed before the &&, so every existing file is processed even
                // after a failure, and status stays false once any call fails.
                status = this.dequarantine(file) && status;
            }
        }

        Alert result = new Alert(status ? Alert.AlertType.INFORMATION : Alert.AlertType.ERROR);
        NLFXMain.initializeStyleSheets(result);
        NLFXMain.initializeDialogOwner(result);
        result.setHeaderText(status ? "The quarantine is removed." : "The quarantine could not be removed.");
        result.showAndWait();

        return status;
    }

    private boolean dequarantine(File file) {
        try {
            ProcessBuilder builder = new ProcessBuilder("xattr", "-r", "-d", "com.apple.quarantine", file.getPath());
            builder.redirectErrorStream(true);
            // Discarding the output keeps the child from blocking on a full pipe.
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            Process process = builder.start();

            if (!process.waitFor(COMMAND_TIME, TimeUnit.MILLISECONDS)) {
                // On timeout the process is killed and the file counts as failed.
                process.destroyForcibly();
                return false;
            }

            System.out.println("[macOS] xattr " + file.getPath() + " -> " + process.exitValue());
            // Only exit code 0 counts as success.
            return process.exitValue() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
