package jalvazo.com.ssh;

/**
 * A failure of an SSH connection, command or transfer.
 */
public class SSHException extends Exception {

    private static final long serialVersionUID = 1L;

    public SSHException(String message) {
        super(message);
    }

    public SSHException(Throwable cause) {
        super(cause);
    }
}
