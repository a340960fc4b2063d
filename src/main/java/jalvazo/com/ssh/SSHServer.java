package jalvazo.com.ssh;

import jalvazo.com.ssh.transport.Transportable;

/**
 * One SSH server: commands over exec channels and transfers over SFTP.
 */
public class SSHServer {

    private SSHData data;

    private SSHServerEditor editor;

    public SSHServer(String name) {
        this.data = new SSHData(name);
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
        return this.executeCommand(command, false, false);
    }

    public SSHResult executeCommand(String command, boolean withInput, boolean withError) throws SSHException {
        throw new SSHException("not connected.");
    }

    public boolean uploadFile(Transportable transportable) throws SSHException {
        throw new SSHException("not connected.");
    }

    public boolean downloadFile(Transportable transportable) throws SSHException {
        throw new SSHException("not connected.");
    }
}
