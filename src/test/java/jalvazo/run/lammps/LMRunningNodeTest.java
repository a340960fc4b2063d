/*
 * Tests LMRunningNode.run, which returns null on success and a message otherwise. Each test copies
 * the resource input and data into a fresh temporary project. The tests cover a local Lambda run,
 * an SSH run on a raw queue followed by a failed PBS submission, a missing LAMMPS command, and
 * uploading a model named in the input. One test opens the project tab to check the server and
 * queue choices and the log view.
 */
package jalvazo.run.lammps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.com.env.Environments;
import jalvazo.com.ssh.SSHException;
import jalvazo.com.ssh.SSHResult;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.SSHServers;
import jalvazo.com.ssh.job.SSHJobType;
import jalvazo.com.ssh.transport.Transportable;
import jalvazo.input.lammps.gnn.SevenNetModelType;
import jalvazo.project.lammps.LMProject;
import jalvazo.test.FXTestSupport;
import jalvazo.test.SSHTestServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LMRunningNodeTest {

    @TempDir
    Path dir;

    private LMProject project;

    @BeforeEach
    void setUp() throws Exception {
        // The resource files are copied fresh for each test, because several tests overwrite
        // lammps.inp or the log.
        for (String name : new String[] { "lammps.inp", "atoms.data" }) {
            try (InputStream stream = this.getClass().getResourceAsStream(name)) {
                Files.copy(stream, this.dir.resolve(name));
            }
        }
        this.project = new LMProject(this.dir.toFile());
    }

    @Test
    void lambdaRunBringsTheLogBack() throws Exception {
        // Null server and queue select the Lambda path, and null means the run ended without a
        // message.
        assertNull(LMRunningNode.run(this.project, null, null));

        String log = Files.readString(this.dir.resolve("lammps.log"));
        assertTrue(log.contains("Loop time"), log);
        // The run writes its own input, which points read_data at the copied data file.
        assertTrue(Files.readString(this.dir.resolve("lammps_run.inp")).contains("read_data lammps_run.data"));
        assertTrue(this.project.getRuntime() > 0L);
    }

    @Test
    void sshRunOnRawQueueBringsTheLogBack() throws Exception {
        // The server's home is a subfolder of the project itself, so remote files can be checked
        // on local disk.
        try (SSHTestServer sshd = new SSHTestServer(Files.createDirectories(this.dir.resolve("server")))) {
            SSHServer server = new SSHServer("local");
            server.getEditor().setHost("127.0.0.1");
            server.getEditor().setPort(sshd.getPort());
            server.getEditor().setUser(SSHTestServer.USER);
            server.getEditor().setPassword(SSHTestServer.PASSWORD);
            server.getEditor().setWorkDir("work");
            // The raw queue takes the command and script that the Raw type supplies.
            server.getEditor().setJobCommand("raw", SSHJobType.Raw.getCommand());
            server.getEditor().setJobScript("raw", SSHJobType.Raw.getScript("raw"));

            assertNull(LMRunningNode.run(this.project, server, "raw"));
            assertTrue(Files.readString(this.dir.resolve("lammps.log")).contains("Loop time"));
            // The data reached the remote project folder, which is named after the local project
            // folder.
            assertTrue(Files.isRegularFile(this.dir.resolve("server/work/projects/" + this.dir.getFileName() + "/lammps_run.data")));

            server.getEditor().setJobType(SSHJobType.PBS);
            // Switching to PBS with a submit command that cannot run makes submission fail, and
            // the message names the queue and the server.
            server.getEditor().setJobCommand("raw", "qsubx ${FILENAME}");
            assertEquals("The job could not be submitted on the queue raw of local.",
                    LMRunningNode.run(this.project, server, "raw"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void projectTabKeepsTheChosenServerAndShowsTheErrFile() throws Exception {
        Files.writeString(this.dir.resolve("lammps.log"), "LAMMPS");
        Files.writeString(this.dir.resolve("lammps.err"), "lmpx: command not found\n");
        // SSHServers is a global registry, so the server is removed in finally even when the test
        // fails.
        SSHServers.addServer("tab-test").getEditor().setJobCommand("q1", SSHJobType.PBS.getCommand());
        SSHServers.getServer("tab-test").getEditor().setJobCommand("q2", SSHJobType.PBS.getCommand());
        try {
            FXTestSupport.runFX(() -> {
                VBox pane = (VBox) NLFXProjectController.open(null, this.dir.toFile()).getNode();
                // In the second row of the tab, child 2 is the target combo and child 3 is the
                // queue combo.
                ComboBox<String> target = (ComboBox<String>) ((HBox) pane.getChildren().get(1)).getChildren().get(2);
                ComboBox<String> queue = (ComboBox<String>) ((HBox) pane.getChildren().get(1)).getChildren().get(3);
                // Calling onShowing refreshes the target list; the chosen server and queue survive
                // a refresh while the server still exists.
                target.getOnShowing().handle(null);
                target.setValue("tab-test");
                queue.setValue("q2");
                target.getOnShowing().handle(null);
                assertEquals("tab-test", target.getValue());
                assertEquals("q2", queue.getValue());

                SSHServers.removeServer("tab-test");
                target.getOnShowing().handle(null);
                // Once the server is gone, a refresh falls back to "Lambda".
                assertEquals("Lambda", target.getValue());

                VBox logBox = (VBox) ((SplitPane) pane.getChildren().get(2)).getItems().get(1);
                // The log area shows the log file followed by the error file.
                assertEquals("LAMMPS\nlmpx: command not found\n", ((TextArea) logBox.getChildren().get(1)).getText());
            });
        } finally {
            SSHServers.removeServer("tab-test");
        }
    }

    @Test
    void missingCommandEndsWithAMessage() {
        // A blank LAMMPS command makes run return a message before any log is written; finally
        // restores the default.
        Environments.getProp().setProperty("command_lammps", " ");
        try {
            assertNotNull(LMRunningNode.run(this.project, null, null));
            assertFalse(new File(this.dir.toFile(), "lammps.log").exists());
        } finally {
            Environments.getProp().removeProperty("command_lammps");
        }
    }

    @Test
    void sshRunUploadsTheModelTheInputNamesToTheServerFolder() throws Exception {
        File modelDir = new File(SevenNetModelType.getAdditionalDirectory(), "ssh-model");
        File model = new File(modelDir, "a.pt");
        modelDir.mkdirs();
        Files.writeString(model.toPath(), "a");
        Files.writeString(this.dir.resolve("lammps.inp"),
                "read_data atoms.data\npair_style e3gnn\npair_coeff * * " + model + " Ar\nrun 10\n");

        List<String> uploads = new ArrayList<>();
        // Accepts only the mkdir for the remote system folder and fails every other command with
        // "offline", so the run ends with a message. Uploads are recorded instead of sent.
        SSHServer server = new SSHServer("test") {
            @Override
            public SSHResult executeCommand(String command, boolean withInput, boolean withError) throws SSHException {
                if (!command.startsWith("mkdir -p /w/projects/system/")) {
                    throw new SSHException("offline");
                }
                return null;
            }

            @Override
            public boolean uploadFile(Transportable transportable) {
                uploads.add(transportable.getRemoteDir() + "/" + transportable.getName());
                return true;
            }
        };
        server.getEditor().setWorkDir("/w");

        try {
            // The run fails later, but the model upload must already have happened.
            assertNotNull(LMRunningNode.run(this.project, server, "q"));
        } finally {
            model.delete();
            modelDir.delete();
        }
        // The local model path under the SevenNet folder maps to
        // /w/projects/system/sevennet/ssh-model/a.pt on the server.
        assertTrue(uploads.contains("/w/projects/system/sevennet/ssh-model/a.pt"), uploads.toString());
    }
}
