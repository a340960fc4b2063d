package jalvazo.com.ssh.transport;

/**
 * A file to move between this machine and a server folder.
 */
public interface Transportable {

    public String getName();

    public String getRemoteDir();

    /**
     * Text files get LF line ends on the server.
     */
    public boolean isText();
}
