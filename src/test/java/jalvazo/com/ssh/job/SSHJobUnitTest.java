/*
 * Runs real jobs through SSHJobUnit against an SSH server started on a temporary home folder.
 * runJob builds a local project holding a script and a data file, points a one-queue server at the
 * test server, and submits a job that feeds the script to sh. It then checks the files left on the
 * server and brought back, and returns the log. Both the raw queue and the scheduler queue must
 * give the same log.
 */
package jalvazo.com.ssh.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.com.ssh.SSHServer;
import jalvazo.run.lambda.LambdaCommand;
import jalvazo.run.lambda.LambdaJob;
import jalvazo.test.SSHTestServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs on a queue of an SSH server started in the test.
 */
class SSHJobUnitTest {

    @TempDir
    Path home;

    @TempDir
    Path local;

    /**
     * Runs `sh < job.sh` in the project "my proj" and returns its downloaded log.
     */
    private String runJob(SSHJobType jobType, String submit, String script) throws Exception {
        // The space in "my proj" checks that paths with spaces survive upload, remote commands and
        // download.
        File project = Files.createDirectories(this.local.resolve("my proj")).toFile();
        // The script prints CUDA_VISIBLE_DEVICES, so the log shows which GPU devices the job was
        // given.
        Files.writeString(project.toPath().resolve("job.sh"), "echo gpu=$CUDA_VISIBLE_DEVICES\ncat data.txt\n");
        Files.writeString(project.toPath().resolve("data.txt"), "data here\n");

        try (SSHTestServer sshd = new SSHTestServer(this.home)) {
            SSHServer server = new SSHServer("local");
            server.getEditor().setHost("127.0.0.1");
            server.getEditor().setPort(sshd.getPort());
            server.getEditor().setUser(SSHTestServer.USER);
            server.getEditor().setPassword(SSHTestServer.PASSWORD);
            // A relative work folder resolves against the server's home; project files land under
            // work/projects/<project name>.
            server.getEditor().setWorkDir("work/");
            server.getEditor().setJobType(jobType);
            server.getEditor().setJobCommand("q", submit);
            server.getEditor().setJobScript("q", script);
            server.getEditor().setUsingGPU("q", true);
            // Devices 1, 0, 1 must reach the job as "1,0": the repeated 1 is dropped and
            // first-seen order is kept, as the expected log shows.
            server.getEditor().setGpuDevices("q", new int[] { 1, 0, 1 });

            LambdaJob job = new LambdaJob("q");
            job.addUploadingFiles(new File(project, "job.sh"));
            job.addUploadingFiles(new File(project, "data.txt"));
            LambdaCommand command = new LambdaCommand("sh");
            command.setStdIn("job.sh");
            command.setStdOut("job.log");
            command.setStdErr("job.err");
            job.addCommand(command);

            assertTrue(new SSHJobUnit(server, "q").runJob(job, project));
        }

        // The log still exists in the remote project folder after the download.
        assertTrue(Files.exists(this.home.resolve("work/projects/my proj/job.log")));
        // An empty error file shows that sh found job.sh and data.txt in the remote folder.
        assertEquals("", Files.readString(this.local.resolve("my proj/job.err")));
        return Files.readString(this.local.resolve("my proj/job.log"));
    }

    @Test
    void rawJobBringsBackItsLog() throws Exception {
        // The Raw type needs no submit command or script, so both are null.
        String log = this.runJob(SSHJobType.Raw, null, null);

        assertEquals("gpu=1,0\ndata here\n", log);
    }

    @Test
    void schedulerJobIsAwaitedUntilItsScriptEnds() throws Exception {
        // The stand-in qsub starts the job in the home folder, as PBS does.
        String qsub = Path.of("stubs", "qsub").toAbsolutePath().toString();
        // ${FILENAME} in the submit command and ${COMMAND}, ${OUTPUT} and ${ERROR} in the script
        // are filled in by the job unit. The 2-second sleep means the log only exists once the
        // unit has waited for the job to end rather than just for submission.
        String log = this.runJob(SSHJobType.PBS, "sh '" + qsub + "' ${FILENAME}",
                "#!/bin/sh\n#PBS -q q\nsleep 2\n${COMMAND} > ${OUTPUT} 2> ${ERROR}\n");

        assertEquals("gpu=1,0\ndata here\n", log);
    }
}
