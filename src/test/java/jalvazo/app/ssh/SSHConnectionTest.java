package jalvazo.app.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.com.ssh.SSHServer;
import jalvazo.test.FXTestSupport;
import jalvazo.test.SSHTestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Button;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Test tab's connection test against an SSH server started in the test.
 */
class SSHConnectionTest {

    private static final String SUCCESS = "** TEST OF CONNECTION IS SUCCEEDED **";

    private static final String FAILURE = "!! ERROR HAS OCCURRED IN TESTING CONNECTION !!";

    @TempDir
    Path home;

    /**
     * Presses the Test button of a tab on a dialog showing the server, and waits for the end line.
     */
    private TextArea pressTest(SSHServer server) throws Exception {
        NLFXSSHDialog dialog = FXTestSupport.onFX(() -> new NLFXSSHDialog() {
            @Override
            protected boolean isShowing() {
                return true;
            }

            @Override
            protected SSHServer getSSHServer() {
                return server;
            }
        });
        FXTestSupport.runFX(() -> {
            dialog.testButton = new Button("Test");
            dialog.testArea = new TextArea();
            new SSHTabTest(dialog, false).setupTab();
            dialog.testButton.fire();
        });

        for (int i = 0; i < 600; i++) {
            String text = FXTestSupport.onFX(() -> dialog.testArea.getText());
            boolean ended = FXTestSupport.onFX(() -> !dialog.testButton.isDisabled());
            if (ended && (text.contains(SUCCESS) || text.contains(FAILURE))) {
                return dialog.testArea;
            }
            Thread.sleep(100L);
        }
        throw new AssertionError("the test did not end.");
    }

    private SSHServer server(int port, String password) {
        SSHServer server = new SSHServer("local");
        server.getEditor().setHost("127.0.0.1");
        server.getEditor().setPort(port);
        server.getEditor().setUser(SSHTestServer.USER);
        server.getEditor().setPassword(password);
        server.getEditor().setWorkDir("~/work");
        return server;
    }

    @Test
    void testOfConnectionSucceeds() throws Exception {
        try (SSHTestServer sshd = new SSHTestServer(this.home)) {
            TextArea area = this.pressTest(this.server(sshd.getPort(), SSHTestServer.PASSWORD));

            String text = FXTestSupport.onFX(() -> area.getText());
            assertTrue(text.contains(SUCCESS), text);
            assertTrue(text.contains("> " + this.home.toAbsolutePath()), text);
            assertTrue(Files.isDirectory(this.home.resolve("work/.nanobin2.9.2")));
            assertEquals("This is the test of ssh-connection from Advance/NanoLabo.",
                    Files.readString(this.home.resolve("work/.nanolabo.test")));
        }
    }

    @Test
    void wrongPasswordEndsWithErrorInRed() throws Exception {
        try (SSHTestServer sshd = new SSHTestServer(this.home)) {
            TextArea area = this.pressTest(this.server(sshd.getPort(), "wrong"));

            String text = FXTestSupport.onFX(() -> area.getText());
            assertTrue(text.contains(FAILURE), text);
            assertEquals("-fx-base: red", FXTestSupport.onFX(() -> area.getStyle()));
        }
    }
}
