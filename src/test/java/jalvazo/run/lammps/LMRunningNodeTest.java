package jalvazo.run.lammps;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.com.env.Environments;
import jalvazo.com.ssh.SSHException;
import jalvazo.com.ssh.SSHResult;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.job.SSHJobType;
import jalvazo.com.ssh.transport.Transportable;
import jalvazo.input.lammps.gnn.SevenNetModelType;
import jalvazo.project.lammps.LMProject;
import jalvazo.test.SSHTestServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LMRunningNodeTest {

    @TempDir
    Path dir;

    private LMProject project;

    @BeforeEach
    void setUp() throws Exception {
        for (String name : new String[] { "lammps.inp", "atoms.data" }) {
            try (InputStream stream = this.getClass().getResourceAsStream(name)) {
                Files.copy(stream, this.dir.resolve(name));
            }
        }
        this.project = new LMProject(this.dir.toFile());
    }

    @Test
    void lambdaRunBringsTheLogBack() throws Exception {
        assertNull(LMRunningNode.run(this.project, null, null));

        String log = Files.readString(this.dir.resolve("lammps.log"));
        assertTrue(log.contains("Loop time"), log);
        assertTrue(Files.readString(this.dir.resolve("lammps_run.inp")).contains("read_data lammps_run.data"));
        assertTrue(this.project.getRuntime() > 0L);
    }

    @Test
    void sshRunOnRawQueueBringsTheLogBack() throws Exception {
        try (SSHTestServer sshd = new SSHTestServer(Files.createDirectories(this.dir.resolve("server")))) {
            SSHServer server = new SSHServer("local");
            server.getEditor().setHost("127.0.0.1");
            server.getEditor().setPort(sshd.getPort());
            server.getEditor().setUser(SSHTestServer.USER);
            server.getEditor().setPassword(SSHTestServer.PASSWORD);
            server.getEditor().setWorkDir("work");
            server.getEditor().setJobCommand("raw", SSHJobType.Raw.getCommand());
            server.getEditor().setJobScript("raw", SSHJobType.Raw.getScript("raw"));

            assertNull(LMRunningNode.run(this.project, server, "raw"));
        }

        assertTrue(Files.readString(this.dir.resolve("lammps.log")).contains("Loop time"));
        assertTrue(Files.isRegularFile(this.dir.resolve("server/work/projects/" + this.dir.getFileName() + "/lammps_run.data")));
    }

    @Test
    void missingCommandEndsWithAMessage() {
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
            assertNotNull(LMRunningNode.run(this.project, server, "q"));
        } finally {
            model.delete();
            modelDir.delete();
        }
        assertTrue(uploads.contains("/w/projects/system/sevennet/ssh-model/a.pt"), uploads.toString());
    }
}
