/*
 * Runs commands and moves files on one SSH server with JSch, reading the login from its SSHData
 * each time a call opens a session. Each public operation opens a session through openSession,
 * opens an exec or SFTP channel, and disconnects the session in a finally block, so no connection
 * outlives a call. Uploads accept a TransportableString or TransportableFile, downloads only a
 * TransportableFile, and remotePath turns the remote folder and name into the SFTP path. JSch, I/O
 * and interrupt failures are wrapped in SSHException.
 */
package jalvazo.com.ssh;

import jalvazo.com.ssh.transport.Transportable;
import jalvazo.com.ssh.transport.TransportableFile;
import jalvazo.com.ssh.transport.TransportableString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/**
 * One SSH server: commands over exec channels and transfers over SFTP. Each call opens its own
 * session, so an edited login takes effect at once.
 */
public class SSHServer {

    /**
     * Milliseconds allowed for each session and channel connect.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    /**
     * Milliseconds between checks while waiting for the exec channel to close.
     */
    private static final long CLOSE_WAIT_TIME = 20L;

    private SSHData data;

    private SSHServerEditor editor;

    public SSHServer(String name) {
        this.data = new SSHData(name);
        // The editor writes into this server's own data object, so its changes reach the next
        // session.
        this.editor = new SSHServerEditor(this);
    }

    public String getName() {
        return this.data.getName();
    }

    public SSHData getData() {
        return this.data;
    }

    public SSHServerEditor getEditor() {
        return this.editor;
    }

    public SSHResult executeCommand(String command) throws SSHException {
        // Both output streams are dropped, so only the exit code is returned.
        return this.executeCommand(command, false, false);
    }

    /**
     * Runs the command in the login's home and waits for its end. Stdout and stderr are kept only
     * when asked for.
     */
    public SSHResult executeCommand(String command, boolean withInput, boolean withError) throws SSHException {
        if (command == null || command.isEmpty()) {
            throw new SSHException("command is empty.");
        }

        Session session = this.openSession();
        ChannelExec channel = null;
        try {
            channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(command);
            // Stderr is gathered in memory while stdout is read from the channel stream below.
            ByteArrayOutputStream errStream = new ByteArrayOutputStream();
            channel.setErrStream(errStream);
            // The stream is taken before connect so output that arrives at once is not lost.
            InputStream inpStream = channel.getInputStream();
            channel.connect(CONNECT_TIMEOUT);

            // Reading ends at end of stdout, which can come before the exit status is set;
            // getExitStatus gives -1 until the channel closes, hence the wait.
            byte[] inpBytes = inpStream.readAllBytes();
            while (!channel.isClosed()) {
                Thread.sleep(CLOSE_WAIT_TIME);
            }

            // Stdout is read in full even when it is not kept, so the remote command never stalls
            // on unread output.
            String input = withInput ? new String(inpBytes, StandardCharsets.UTF_8) : null;
            String error = withError ? errStream.toString(StandardCharsets.UTF_8) : null;
            return new SSHResult(input, error, channel.getExitStatus());

        } catch (JSchException | IOException | InterruptedException e) {
            throw new SSHException(e);
        } finally {
            // The channel is closed before its session, and both are closed on success and on
            // failure.
            if (channel != null) {
                channel.disconnect();
            }
            session.disconnect();
        }
    }

    /**
     * Writes the string or the local file into the remote folder. Text gets LF line ends.
     */
    public boolean uploadFile(Transportable transportable) throws SSHException {
        if (transportable == null) {
            return false;
        }

        byte[] bytes = null;
        try {
            if (transportable instanceof TransportableString) {
                // Text becomes UTF-8 bytes; a file is read whole into memory.
                bytes = ((TransportableString) transportable).getContent().getBytes(StandardCharsets.UTF_8);
            } else if (transportable instanceof TransportableFile) {
                bytes = Files.readAllBytes(((TransportableFile) transportable).getFile().toPath());
            } else {
                return false;
            }
        } catch (IOException e) {
            throw new SSHException(e);
        }

        if (transportable.isText()) {
            // CRLF is replaced before lone CR, so "a\r\nb\rc" becomes "a\nb\nc"; the other order
            // would turn each CRLF into two line ends.
            String text = new String(bytes, StandardCharsets.UTF_8).replace("\r\n", "\n").replace('\r', '\n');
            bytes = text.getBytes(StandardCharsets.UTF_8);
        }

        Session session = this.openSession();
        try {
            ChannelSftp channel = this.openSftp(session);
            // The bytes go to the path built by remotePath, replacing any file already there.
            channel.put(new ByteArrayInputStream(bytes), this.remotePath(channel, transportable));
            return true;

        } catch (JSchException | SftpException e) {
            throw new SSHException(e);
        } finally {
            session.disconnect();
        }
    }

    /**
     * Copies the remote file into the local file as it is.
     */
    public boolean downloadFile(Transportable transportable) throws SSHException {
        if (!(transportable instanceof TransportableFile)) {
            return false;
        }

        File file = ((TransportableFile) transportable).getFile();
        // Taking the absolute form gives a parent folder even for a bare name, so the local folder
        // can be created before the transfer.
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }

        Session session = this.openSession();
        try {
            ChannelSftp channel = this.openSftp(session);
            channel.get(this.remotePath(channel, transportable), file.getPath());
            return true;

        } catch (JSchException | SftpException e) {
            throw new SSHException(e);
        } finally {
            session.disconnect();
        }
    }

    private Session openSession() throws SSHException {
        String host = this.data.getHost();
        String user = this.data.getUser();
        // Checked before any network work, so a half-filled server fails at once with a message.
        if (host == null || host.isEmpty() || user == null || user.isEmpty()) {
            throw new SSHException("host or user is empty.");
        }

        try {
            JSch jsch = new JSch();
            String keyFile = this.data.getKeyFile();
            if (keyFile != null && !keyFile.isEmpty()) {
                jsch.addIdentity(keyFile);
            }

            Session session = jsch.getSession(user, host, this.data.getPort());
            String password = this.data.getPassword();
            // An empty password is not set, which leaves the key and keyboard-interactive methods
            // to do the login.
            if (password != null && !password.isEmpty()) {
                session.setPassword(password);
            }

            // The user enters the server himself, so any host key is taken.
            session.setConfig("StrictHostKeyChecking", "no");
            // Public key is tried first, then keyboard-interactive, then password.
            session.setConfig("PreferredAuthentications", "publickey,keyboard-interactive,password");
            session.connect(CONNECT_TIMEOUT);
            return session;

        } catch (JSchException e) {
            throw new SSHException(e);
        }
    }

    private ChannelSftp openSftp(Session session) throws JSchException {
        ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
        channel.connect(CONNECT_TIMEOUT);
        return channel;
    }

    /**
     * A relative folder is taken from the login's home, where SFTP starts; "~/" is replaced by the
     * home.
     */
    private String remotePath(ChannelSftp channel, Transportable transportable) throws SftpException {
        String dir = transportable.getRemoteDir();
        dir = dir == null ? null : dir.trim();
        // Examples with home "/home/u": "~/jobs" gives "/home/u/jobs/name" because substring(1)
        // keeps the slash; "jobs" gives "jobs/name"; "", null or "~" gives the bare name, resolved
        // in the home.
        if (dir == null || dir.isEmpty() || dir.equals("~")) {
            dir = "";
        } else if (dir.startsWith("~/")) {
            dir = channel.getHome() + dir.substring(1);
        }

        if (!dir.isEmpty() && !dir.endsWith("/")) {
            dir = dir + "/";
        }

        return dir + transportable.getName();
    }
}
