package jalvazo.app.ssh;

import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.job.SSHJobType;

import java.io.IOException;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

/**
 * The dialog of the SSH servers.
 */
public class NLFXSSHDialog {

    protected ComboBox<String> configCombo;

    protected Tab jobTab;

    protected Tab testTab;

    protected ComboBox<String> queueCombo;

    protected Button queueAddButton;

    protected Button queueDelButton;

    protected Button queueEditButton;

    protected TextField postField;

    protected TextArea scriptArea;

    protected ToggleButton gpuToggle;

    protected Button gpuButton;

    protected TableView<GpuDevice> gpuTable;

    protected TableColumn<GpuDevice, Number> mpiColumn;

    protected TableColumn<GpuDevice, String> gpuColumn;

    protected Button testButton;

    protected TextArea testArea;

    public NLFXSSHDialog() throws IOException {
    }

    public void showAndWait() {
    }

    protected boolean isShowing() {
        return false;
    }

    protected SSHServer getSSHServer() {
        return null;
    }

    protected SSHJobType getJobType() {
        return null;
    }
}
