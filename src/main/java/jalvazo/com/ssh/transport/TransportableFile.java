/*
 * Wraps a local file with a server folder and a text flag; getName returns the local file's own
 * name, so the name on the server matches the local one.
 */
package jalvazo.com.ssh.transport;

import java.io.File;

/**
 * A local file, moved to or from the same name in the server folder.
 */
public class TransportableFile implements Transportable {

    private File file;

    private String remoteDir;

    private boolean text;

    public TransportableFile(File file, String remoteDir, boolean text) {
        // A null file is refused at once because getName reads from it; remoteDir is stored even
        // when null.
        if (file == null) {
            throw new IllegalArgumentException("file is null.");
        }

        this.file = file;
        this.remoteDir = remoteDir;
        this.text = text;
    }

    public File getFile() {
        return this.file;
    }

    @Override
    public String getName() {
        return this.file.getName();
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
