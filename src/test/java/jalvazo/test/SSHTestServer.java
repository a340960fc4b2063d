package jalvazo.test;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An SSH server in the test on 127.0.0.1 and a free port: one user with a password, commands run
 * by /bin/sh in the home folder (HOME set to it), and SFTP rooted at the home folder.
 */
public final class SSHTestServer implements AutoCloseable {

    public static final String USER = "tester";

    public static final String PASSWORD = "secret";

    private SshServer sshd;

    public SSHTestServer(Path home) throws IOException {
        String quotedHome = "'" + home.toAbsolutePath().toString().replace("'", "'\\''") + "'";

        this.sshd = SshServer.setUpDefaultServer();
        this.sshd.setHost("127.0.0.1");
        this.sshd.setPort(0);
        this.sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        this.sshd.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        this.sshd.setCommandFactory((channel, command) -> {
            String line = "export HOME=" + quotedHome + "; cd \"$HOME\" && " + command;
            return new ProcessShellFactory(line, List.of(line)).createShell(channel);
        });
        this.sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        this.sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.toAbsolutePath()));
        this.sshd.start();
    }

    public int getPort() {
        return this.sshd.getPort();
    }

    @Override
    public void close() throws IOException {
        this.sshd.stop(true);
    }
}
