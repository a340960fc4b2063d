/*
 * Tests saving and loading of SSH servers through the global SSHServers registry and the
 * per-server files under the home directory's ssh folder. It adds a server, fills in every editor
 * field, saves, and then finds the same server among those loaded again. It then renames the
 * server and checks the files, and in the end removes it.
 */
package jalvazo.com.ssh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.com.env.Environments;
import jalvazo.com.ssh.job.SSHJobType;

import java.io.File;

import org.junit.jupiter.api.Test;

class SSHServersTest {

    @Test
    void savedServersAreReadAgainWithQueuesScriptsAndDevices() {
        SSHServer server = SSHServers.addServer("saved-test");
        SSHServerEditor editor = server.getEditor();
        editor.setHost("localhost");
        editor.setPort(2222);
        editor.setUser("me");
        // Leading and trailing spaces must survive the round trip, since the password is compared
        // as is.
        editor.setPassword(" secret ");
        editor.setKeyFile("/home/me/.ssh/id_ed25519");
        editor.setWorkDir("/work/me");
        editor.setJobType(SSHJobType.SLURM);
        editor.setJobCommand("short", "sbatch ${FILENAME}");
        editor.setJobScript("short", "#!/bin/bash\n#SBATCH -p short\nmpirun ${COMMAND} > ${OUTPUT} 2> ${ERROR}");
        // A queue name holding a comma, a space and '=' must come back whole and in the order the
        // queues were added.
        editor.setJobCommand("gpu, a=b", "sbatch ${FILENAME}");
        editor.setUsingGPU("gpu, a=b", true);
        editor.setGpuDevices("gpu, a=b", new int[] { 0, 1 });
        // The file is named after the server, under the ssh folder of the home directory.
        File file = new File(Environments.getHomeDirectory(), "ssh/saved-test.properties");
        try {
            SSHServers.saveServers();

            SSHData data = null;
            for (SSHServer loaded : SSHServers.loadServers()) {
                // Picks the loaded server with the test's name; data stays null if it is missing,
                // and the next assertion then fails.
                data = "saved-test".equals(loaded.getName()) ? loaded.getData() : data;
            }
            assertEquals("localhost", data.getHost());
            assertEquals(2222, data.getPort());
            assertEquals("me", data.getUser());
            assertEquals(" secret ", data.getPassword());
            assertEquals("/home/me/.ssh/id_ed25519", data.getKeyFile());
            // The work folder comes back with a trailing slash added: "/work/me" becomes
            // "/work/me/".
            assertEquals("/work/me/", data.getWorkDir());
            assertEquals(SSHJobType.SLURM, data.getJobType());
            assertArrayEquals(new String[] { "short", "gpu, a=b" }, data.getJobQueueNames());
            assertEquals("#!/bin/bash\n#SBATCH -p short\nmpirun ${COMMAND} > ${OUTPUT} 2> ${ERROR}",
                    data.getJobScript("short"));
            assertFalse(data.isUsingGPU("short"));
            assertTrue(data.isUsingGPU("gpu, a=b"));
            assertArrayEquals(new int[] { 0, 1 }, data.getGpuDevices("gpu, a=b"));
            // A queue with no devices set gives null, not an empty array.
            assertEquals(null, data.getGpuDevices("short"));

            // A renamed server leaves no file under its old name, and deleting it deletes its file.
            assertTrue(SSHServers.renameServer(server, "renamed-test"));
            SSHServers.saveServers();
            assertFalse(file.exists());
            assertTrue(new File(file.getParentFile(), "renamed-test.properties").exists());
        } finally {
            // By this point getName() returns "renamed-test", so this removal targets the renamed
            // server, and it runs even when an assertion fails.
            SSHServers.removeServer(server.getName());
        }
        // Removing the server also deletes its saved file.
        assertFalse(new File(file.getParentFile(), "renamed-test.properties").exists());
    }
}
