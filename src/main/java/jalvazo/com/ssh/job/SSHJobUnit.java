package jalvazo.com.ssh.job;

import jalvazo.com.ssh.SSHException;
import jalvazo.com.ssh.SSHServer;
import jalvazo.run.lambda.LambdaJob;
import jalvazo.ver.Version;

import java.io.File;

/**
 * Runs a job on a queue of a server, in the server's copy of the project folder.
 */
public class SSHJobUnit {

    public static String getBinaryDirectoryPath(String workDir) {
        if (workDir == null || workDir.isEmpty()) {
            return null;
        }

        return workDir + ".nanobin" + Version.VERSION;
    }

    private SSHServer sshServer;

    private String queueName;

    public SSHJobUnit(SSHServer sshServer, String queueName) {
        if (sshServer == null) {
            throw new IllegalArgumentException("sshServer is null.");
        }

        this.sshServer = sshServer;
        this.queueName = queueName;
    }

    /**
     * Uploads the job's files from the project folder, submits the job and downloads its output
     * and error files into the project folder. True on success.
     */
    public boolean runJob(LambdaJob lambdaJob, File projectDirectory) throws SSHException {
        throw new SSHException("not implemented.");
    }
}
