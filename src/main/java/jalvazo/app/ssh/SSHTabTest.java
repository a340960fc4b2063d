/*
 * Runs an SSH connection test from the dialog's test tab. A button press starts a background
 * thread that runs a fixed series of remote commands and, when a work directory is set, file
 * uploads and downloads, logging each step into the dialog's text area. The `testingConnection`
 * flag, guarded by the instance lock, keeps a second test from starting and keeps tab updates from
 * clearing the area while a test runs. Log text goes into a shared buffer that tasks queued on
 * `logThread` drain into the area. The worker waits for that thread before it re-enables the
 * button, and the area turns red when the test fails.
 */
package jalvazo.app.ssh;

import jalvazo.com.env.Environments;
import jalvazo.com.fx.FXBufferedThread;
import jalvazo.com.ssh.SSHData;
import jalvazo.com.ssh.SSHException;
import jalvazo.com.ssh.SSHResult;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.job.SSHJobUnit;
import jalvazo.com.ssh.transport.TransportableFile;
import jalvazo.com.ssh.transport.TransportableString;
import jalvazo.com.str.SmartFromatter;
import jalvazo.com.svg.SVGLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import javafx.application.Platform;

public final class SSHTabTest extends SSHTab {

    /**
     * The style class is added both to the test button and to its start icon, which is drawn at
     * this size.
     */
    private static final double START_GRAPHIC_SIZE  = 20.0;
    private static final String START_GRAPHIC_CLASS = "operation-button";

    /**
     * Name and content of the small file that is written to the remote work directory and then
     * read back from it.
     */
    private static final String TEST_FILE_NAME   = ".nanolabo.test";
    private static final String TEST_FILE_STRING = "This is the test of ssh-connection"
	    + " from Advance/NanoLabo.";

    /**
     * Handed to the log thread's constructor together with `true`.
     */
    private static final long LOG_SLEEP_TIME = 500L;

    /**
     * True from the moment `testConnection()` claims it until the worker thread finishes. It is
     * only read or written inside `synchronized (this)`.
     */
    private boolean testingConnection = false;

    /**
     * Log text not yet moved into the text area. It is guarded by its own monitor because the
     * worker appends to it and log tasks drain it.
     */
    private StringBuilder logString = new StringBuilder();

    private FXBufferedThread logThread = null;

    protected SSHTabTest(NLFXSSHDialog dialog, boolean dummyMode) {
        super(dialog, dummyMode);

        this.logThread = new FXBufferedThread(LOG_SLEEP_TIME, true);
    }

    @Override
    protected void setupTab() {
        this.setupTestButton();
        this.setupTestArea();
    }

    @Override
    protected void updateTab() {
        this.updateTestArea();
    }

    /**
     * The trimmed label gets two trailing spaces to set it apart from the icon; for example "Test
     * " becomes "Test  ". A null label becomes empty.
     */
    private void setupTestButton() {
        if (this.dialog.testButton == null) {
            return;
        }

        String text = this.dialog.testButton.getText();
        if (text == null) {
            text = "";
        } else {
            text = text.trim() + "  ";
        }
        this.dialog.testButton.setText(text);

        this.dialog.testButton.getStyleClass().add(START_GRAPHIC_CLASS);
        this.dialog.testButton.setGraphic(SVGLibrary.getGraphic(
                SVGLibrary.SVGData.START, START_GRAPHIC_SIZE, null, START_GRAPHIC_CLASS));

        // `testConnection()` returns at once after starting its thread, so focus moves to the log
        // area while the test is still running.
        this.dialog.testButton.setOnAction(event -> {
            this.testConnection();
            if (this.dialog.testArea != null) {
                this.dialog.testArea.requestFocus();
            }
        });
    }

    private void setupTestArea() {
        if (this.dialog.testArea == null) {
            return;
        }

        this.updateTestArea();
    }

    /**
     * The area is not cleared while a test is running, so refreshing the tab cannot wipe a log
     * that is still being written. Only the flag check is done under the lock.
     */
    private void updateTestArea() {
        if (this.dialog.testArea == null) {
            return;
        }

        synchronized (this) {
            if (this.testingConnection) {
                return;
            }
        }

        this.dialog.testArea.setText("");
    }

    @Override
    protected void updateStatusOfTabKernel() {
        if (this.dialog.configCombo != null) {
            if (this.dialog.configCombo.getItems().isEmpty()) {
                if (this.dialog.testTab != null) {
                    this.dialog.testTab.setDisable(true);
                }
            } else {
                if (this.dialog.testTab != null) {
                    this.dialog.testTab.setDisable(false);
                }
            }
        }

        if (this.dialog.testArea != null) {
            this.dialog.testArea.setStyle(null);
        }
    }

    /**
     * Checking and setting the flag in one locked block makes a second click a no-op until the
     * running test has finished.
     */
    private void testConnection() {
        synchronized (this) {
            if (this.testingConnection) {
                return;
            } else {
                this.testingConnection = true;
            }
        }

        if (this.dialog.testButton != null) {
            this.dialog.testButton.setDisable(true);
        }

        if (this.dialog.testArea != null) {
            this.dialog.testArea.setText("");
            this.dialog.testArea.setStyle(null);
        }

        // The server is fetched on the calling thread before the worker starts. The worker only
        // uses this captured value.
        SSHServer sshServer = this.getSSHServer();

        Thread thread = new Thread(() -> {
            boolean status;

            // With no server, nothing is tested: status is true, the area keeps its normal style
            // and the log thread is not waited on.
            if (sshServer != null) {
                status = this.testConnection(sshServer);
            } else {
                status = true;
            }

            // Styling is posted with `Platform.runLater` because this code runs on the worker
            // thread.
            Platform.runLater(() -> {
                if (this.dialog.testArea != null) {
                    if (status) {
                        this.dialog.testArea.setStyle(null);
                    } else {
                        this.dialog.testArea.setStyle("-fx-base: red");
                    }
                }
            });

            if (sshServer != null) {
                // This wait on the log thread comes before the button is re-enabled and before the
                // flag is cleared.
                this.logThread.waitUntilRunningEnds();
            }

            Platform.runLater(() -> {
                if (this.dialog.testButton != null) {
                    this.dialog.testButton.setDisable(false);
                }
            });

            // The flag is cleared last, so a new test can only start after this one has finished.
            synchronized (this) {
                this.testingConnection = false;
            }
        });

        thread.start();
    }

    /**
     * Each step is chained with `status && ...`, so once a step returns false, every later test
     * step is skipped. An `SSHException` from any step ends the sequence at once. The result is
     * true only if every step that ran succeeded.
     */
    private boolean testConnection(SSHServer sshServer) {
        if (sshServer == null) {
            return false;
        }

        SSHData sshData = sshServer.getData();
        // A null `SSHData`, a null work directory or a blank one (after trimming) skips both
        // directory creation and the file tests.
        String workDir = (sshData == null) ? null : sshData.getWorkDir();
        workDir = (workDir == null) ? null : workDir.trim();

        this.showLog("");
        this.showLog("Testing Connection to " + sshServer.getName());
        this.showLog("");

        boolean status = true;
        try {
            status = status && this.testExecCommand(sshServer, "echo $PWD");

            status = status && this.testExecCommand(sshServer, "echo $HOME");
            status = status && this.testExecCommand(sshServer, "echo $SHELL");

            status = status && this.testExecCommand(sshServer, "hostname");
            status = status && this.testExecCommand(sshServer, "uname");
            status = status && this.testExecCommand(sshServer, "whoami");

            status = status && this.testExecCommand(sshServer, "ls -l -aF");

            if ((workDir != null) && !workDir.isEmpty()) {
                String binDir = SSHJobUnit.getBinaryDirectoryPath(workDir);

                // These two `mkdir -p` calls run whenever the work directory is set, even after an
                // earlier step has failed, and their results do not affect status.
                sshServer.executeCommand("mkdir -p " + workDir);
                sshServer.executeCommand("mkdir -p " + binDir);

                status = status && this.testExecCommand(sshServer, "ls -l -aF " + workDir);
                status = status && this.testExecCommand(sshServer, "ls -l -aF " + binDir);

                // Upload and download use the same file name in `workDir`, so each download reads
                // back the file the uploads wrote. Each transfer runs three times, which logs
                // three timings.
                status = status && this.testUploadFile(sshServer, workDir);
                status = status && this.testUploadFile(sshServer, workDir);
                status = status && this.testUploadFile(sshServer, workDir);

                status = status && this.testDownloadFile(sshServer, workDir);
                status = status && this.testDownloadFile(sshServer, workDir);
                status = status && this.testDownloadFile(sshServer, workDir);
            }
        } catch (SSHException e) {
            status = false;
            e.printStackTrace();

            StackTraceElement[] stackTraces = e.getStackTrace();
            if ((stackTraces != null) && (stackTraces.length > 0)) {
                for (StackTraceElement stackTrace : stackTraces) {
                    if (stackTrace != null) {
                        this.showLog(stackTrace.toString());
                    }
                }
            }
        }

        if (status) {
            this.showLog("");
            this.showLog("** TEST OF CONNECTION IS SUCCEEDED **");
        } else {
            this.showLog("");
            this.showLog("!! ERROR HAS OCCURRED IN TESTING CONNECTION !!");
        }

        return status;
    }

    /**
     * Returns false without running the command when the dialog is no longer showing, so closing
     * the dialog makes every remaining step fail. Standard output lines are logged with a "> "
     * prefix. Any output on the error stream makes the result false even if the exit code is 0.
     * Otherwise the result is true only for exit code 0.
     */
    private boolean testExecCommand(SSHServer sshServer, String command) throws SSHException {
        if (!this.dialog.isShowing()) {
            return false;
        }

        if (sshServer == null) {
            return false;
        }

        if ((command == null) || command.isEmpty()) {
            return false;
        }

        this.showLog("[Command] ", false);
        this.showLog(command);

        // The measured time covers running the command and reading both of its streams.
        long startTime = System.currentTimeMillis();

        SSHResult sshResult = null;
        try {
            sshResult = sshServer.executeCommand(command, true, true);
        } catch (SSHException e) {
            throw e;
        }

        if (sshResult == null) {
            return false;
        }

        BufferedReader inpReader = sshResult.getInputReader();
        if (inpReader != null) {
            String line = null;
            boolean hasInp = false;
            try {
                while ((line = inpReader.readLine()) != null) {
                    this.showLog("> ", false);
                    this.showLog(line);
                    hasInp = true;
                }
            } catch (IOException e) {
                // Read errors are wrapped so that the single `SSHException` catch in the caller
                // handles them. The reader is still closed in the finally block.
                throw new SSHException(e);
            } finally {
                try {
                    inpReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (hasInp) {
                this.showLog("");
            }
        }

        BufferedReader errReader = sshResult.getErrorReader();
        if (errReader != null) {
            String line = null;
            boolean hasErr = false;
            try {
                while ((line = errReader.readLine()) != null) {
                    this.showLog("> ", false);
                    this.showLog(line);
                    hasErr = true;
                }
            } catch (IOException e) {
                throw new SSHException(e);
            } finally {
                try {
                    errReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Error output returns false before the timing line, so failed commands log no time.
            if (hasErr) {
                this.showLog("");
                return false;
            }
        }

        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        // Milliseconds to seconds, for example 1234 ms gives 1.234 sec.
        double second = time / 1000.0;

        this.showLog("* time -> ", false);
        this.showLog(SmartFromatter.formatDouble(second) + " sec");
        this.showLog("");

        if (sshResult.getExitCode() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes `TEST_FILE_STRING` as `TEST_FILE_NAME` into `workDir`. A false return from
     * `uploadFile` fails the step without logging a time.
     */
    private boolean testUploadFile(SSHServer sshServer, String workDir) throws SSHException {
        if (!this.dialog.isShowing()) {
            return false;
        }

        if (sshServer == null) {
            return false;
        }

        this.showLog("[Upload]");
        this.showLog("");

        long startTime = System.currentTimeMillis();

        boolean uploaded = false;
        try {
            uploaded = sshServer.uploadFile(
                    new TransportableString(TEST_FILE_NAME, TEST_FILE_STRING, workDir, true));
        } catch (SSHException e) {
            throw e;
        }

        if (!uploaded) {
            return false;
        }

        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        double second = time / 1000.0;

        this.showLog("* time -> ", false);
        this.showLog(SmartFromatter.formatDouble(second) + " sec");
        this.showLog("");

        return true;
    }

    private boolean testDownloadFile(SSHServer sshServer, String workDir) throws SSHException {
        if (!this.dialog.isShowing()) {
            return false;
        }

        if (sshServer == null) {
            return false;
        }

        this.showLog("[Download]");
        this.showLog("");

        long startTime = System.currentTimeMillis();

        boolean downloaded = false;
        // Local target for the download in the projects path. The finally block deletes it whether
        // the download succeeds, returns false or throws, so no local copy is left behind.
        File file = new File(Environments.getProjectsPathRegular(), TEST_FILE_NAME);
        try {
            downloaded = sshServer.downloadFile(new TransportableFile(file, workDir, true));
        } catch (SSHException e) {
            throw e;
        } finally {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!downloaded) {
            return false;
        }

        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        double second = time / 1000.0;

        this.showLog("* time -> ", false);
        this.showLog(SmartFromatter.formatDouble(second) + " sec");
        this.showLog("");

        return true;
    }

    /**
     * Logs `log` followed by a line separator.
     */
    private void showLog(String log) {
        this.showLog(log, true);
    }

    /**
     * A null log is ignored. An empty log with `asLine` still adds a line break, which gives a
     * blank line. An empty log without `asLine` is dropped. Every accepted call queues a task, and
     * each task takes all pending text and empties the buffer. So one task may show text from
     * several calls, and later tasks find nothing and return.
     */
    private void showLog(String log, boolean asLine) {
        if (log == null) {
            return;
        }

        if (!asLine && log.isEmpty()) {
            return;
        }

        synchronized (this.logString) {
            this.logString.append(log);
            if (asLine) {
                this.logString.append(System.lineSeparator());
            }
        }

        this.logThread.runLater(() -> {
            String text = null;

            synchronized (this.logString) {
                int size = this.logString.length();
                if (size > 0) {
                    text = this.logString.toString();
                    this.logString.delete(0, size);
                }
            }

            if ((text == null) || text.isEmpty()) {
                return;
            }

            if (this.dialog.testArea != null) {
                this.dialog.testArea.appendText(text);
            }
        });
    }
}
