/*
 * Pairs an in-memory text with the file name and server folder it is to be written to, plus the
 * text flag that asks for LF line ends on the server.
 */
package jalvazo.com.ssh.transport;

/**
 * A text held in memory, uploaded to the server as a file.
 */
public class TransportableString implements Transportable {

    private String name;

    private String content;

    private String remoteDir;

    private boolean text;

    public TransportableString(String name, String content, String remoteDir, boolean text) {
        // Only the name is required; a null content is stored as an empty text, so getContent does
        // not return null.
        if (name == null) {
            throw new IllegalArgumentException("name is null.");
        }

        this.name = name;
        this.content = content == null ? "" : content;
        this.remoteDir = remoteDir;
        this.text = text;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getContent() {
        return this.content;
    }

    @Override
    public String getRemoteDir() {
        return this.remoteDir;
    }

    @Override
    public boolean isText() {
        return this.text;
    }
}
