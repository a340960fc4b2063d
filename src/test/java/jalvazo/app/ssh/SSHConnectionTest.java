/*
 * Runs the Test tab of NLFXSSHDialog against an SSHTestServer whose home is a temporary folder.
 * pressTest registers a server named connection-test that points at the local server, opens the
 * dialog, presses Test and polls until the output holds the success or the failure line. It
 * returns that output with the text area's style appended. The success test checks the output and
 * the files left under ~/work, and the wrong-password test checks the failure line and the red
 * style. Each test closes its server with try-with-resources.
 */
package jalvazo.app.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.SSHServers;
import jalvazo.test.FXTestSupport;
import jalvazo.test.SSHTestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Test tab of the SSH dialog against an SSH server started in the test.
 */
class SSHConnectionTest {

    /**
     * Line printed when the Test tab's run succeeds; polling stops when it appears.
     */
    private static final String SUCCESS = "** TEST OF CONNECTION IS SUCCEEDED **";

    /**
     * Line printed when the run fails; it also ends the polling.
     */
    private static final String FAILURE = "!! ERROR HAS OCCURRED IN TESTING CONNECTION !!";

    @TempDir
    Path home;

    /**
     * Presses the Test button of the dialog showing the server, and waits for the end line.
     */
    private String pressTest(int port, String password) throws Exception {
        SSHServer server = SSHServers.addServer("connection-test");
        server.getEditor().setHost("127.0.0.1");
        server.getEditor().setPort(port);
        server.getEditor().setUser(SSHTestServer.USER);
        server.getEditor().setPassword(password);
        // The test expects ~/work to resolve under the test server's home folder.
        server.getEditor().setWorkDir("~/work");
        NLFXSSHDialog dialog = FXTestSupport.onFX(() -> {
            NLFXSSHDialog newDialog = new NLFXSSHDialog();
            newDialog.show();
            newDialog.configCombo.setValue("connection-test");
            newDialog.testButton.fire();
            return newDialog;
        });

        try {
            // 600 polls at 100 ms give the run about 60 seconds.
            for (int i = 0; i < 600; i++) {
                // While the Test button is disabled the text counts as empty, so a found marker
                // means the run has ended and its style is set.
                String text = FXTestSupport.onFX(() -> dialog.testButton.isDisabled() ? "" : dialog.testArea.getText());
                if (text.contains(SUCCESS) || text.contains(FAILURE)) {
                    String style = FXTestSupport.onFX(() -> dialog.testArea.getStyle());
                    return text + "\nstyle: " + style;
                }
                Thread.sleep(100L);
            }
            throw new AssertionError("the test did not end.");
        } finally {
            // The dialog is closed and the server removed on success, failure or timeout alike.
            FXTestSupport.runFX(() -> dialog.close());
            SSHServers.removeServer("connection-test");
        }
    }

    @Test
    void testOfConnectionSucceeds() throws Exception {
        try (SSHTestServer sshd = new SSHTestServer(this.home)) {
            String text = this.pressTest(sshd.getPort(), SSHTestServer.PASSWORD);

            assertTrue(text.contains(SUCCESS), text);
            // The output must show a line starting with "> " and the absolute home path.
            assertTrue(text.contains("> " + this.home.toAbsolutePath()), text);
            // The run is expected to create a hidden folder under ~/work and write a fixed
            // sentence to a test file there.
            assertTrue(Files.isDirectory(this.home.resolve("work/.nanobin2.9.2")));
            assertEquals("This is the test of ssh-connection from Advance/NanoLabo.",
                    Files.readString(this.home.resolve("work/.nanolabo.test")));
        }
    }

    @Test
    void wrongPasswordEndsWithErrorInRed() throws Exception {
        try (SSHTestServer sshd = new SSHTestServer(this.home)) {
            String text = this.pressTest(sshd.getPort(), "wrong");

            assertTrue(text.contains(FAILURE), text);
            // The style is appended last in pressTest, so endsWith checks that the text area ended
            // red.
            assertTrue(text.endsWith("style: -fx-base: red"), text);
        }
    }
}
