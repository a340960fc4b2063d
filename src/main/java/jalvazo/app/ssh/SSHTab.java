/*
 * Base of the dialog's tabs. Each subclass fills in setupTab, updateTab and
 * updateStatusOfTabKernel. It reaches the chosen server only through the dialog, so once
 * updateTabs moves the dialog's server, every tab sees the new one. The helpers return null data
 * and a null editor when no server is chosen, and subclasses must check for that.
 */
package jalvazo.app.ssh;

import jalvazo.com.ssh.SSHData;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.SSHServerEditor;

/**
 * A tab of the SSH dialog, working on the server chosen in the dialog's configCombo.
 */
public abstract class SSHTab {

    protected NLFXSSHDialog dialog;

    protected boolean dummyMode;

    protected SSHTab(NLFXSSHDialog dialog, boolean dummyMode) {
        if (dialog == null) {
            throw new IllegalArgumentException("dialog is null.");
        }

        this.dialog = dialog;
        this.dummyMode = dummyMode;
    }

    protected abstract void setupTab();

    protected abstract void updateTab();

    protected abstract void updateStatusOfTabKernel();

    /**
     * The dialog calls this entry point; it only forwards to the kernel.
     */
    protected void updateStatusOfTab() {
        this.updateStatusOfTabKernel();
    }

    protected SSHServer getSSHServer() {
        return this.dialog.getSSHServer();
    }

    protected SSHData getSSHData() {
        SSHServer sshServer = this.getSSHServer();
        return sshServer == null ? null : sshServer.getData();
    }

    protected SSHServerEditor getSSHServerEditor() {
        SSHServer sshServer = this.getSSHServer();
        return sshServer == null ? null : sshServer.getEditor();
    }
}
