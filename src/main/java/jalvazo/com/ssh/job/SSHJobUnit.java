package jalvazo.com.ssh.job;

import jalvazo.ver.Version;

/**
 * Runs a job on a queue of a server.
 */
public class SSHJobUnit {

    public static String getBinaryDirectoryPath(String workDir) {
        if (workDir == null || workDir.isEmpty()) {
            return null;
        }

        return workDir + ".nanobin" + Version.VERSION;
    }
}
