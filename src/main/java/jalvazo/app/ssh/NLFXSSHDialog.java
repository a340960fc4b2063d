/*
 * Builds the SSH servers dialog from its FXML file, with this object as the controller that
 * receives the @FXML controls, and fills configCombo with the names of the stored servers. Three
 * tabs (host, SSHTabJob, test) share the dialog and read the chosen server through getSSHServer;
 * setupTab runs on each of them before the first status update. A change of the chosen name calls
 * updateTabs, which moves the server field and reloads every tab. Hiding the dialog makes
 * SSHTabJob update once more and then saves all servers.
 */
package jalvazo.app.ssh;

import jalvazo.app.NLFXMain;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.SSHServers;
import jalvazo.com.ssh.job.SSHJobType;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;

/**
 * The dialog of the SSH servers: the server chosen in configCombo, with its Host, Job and Test
 * tabs. Closing the dialog saves every server.
 */
public class NLFXSSHDialog {

    /**
     * Resolved relative to this class by getResource, so the FXML file must sit in the same
     * package folder as the class.
     */
    private static final String FXML_NAME = "NLFXSSHDialog.fxml";

    /**
     * Its content is the loaded FXML node and its only button is Close; the work happens in the
     * tabs and in the hidden handler.
     */
    private Dialog<ButtonType> dialog;

    /**
     * setupTab, updateTab and updateStatusOfTab all run over this array in its order: host, job,
     * test.
     */
    private SSHTab[] tabs;

    /**
     * Kept apart from tabs so that the hidden handler and updateTabs can call its updateTab before
     * anything else runs.
     */
    private SSHTabJob tabJob;

    /**
     * The server the tabs show: the one chosen in configCombo, once the tabs have moved to it.
     */
    private SSHServer server;

    /**
     * Holds server names only. The SSHServer is looked up by name through SSHServers.getServer, so
     * these names must match the stored ones.
     */
    @FXML
    protected ComboBox<String> configCombo;

    @FXML
    protected Button serverAddButton;

    @FXML
    protected Button serverDelButton;

    @FXML
    protected TextField nameField;

    @FXML
    protected TextField hostField;

    @FXML
    protected TextField portField;

    @FXML
    protected TextField userField;

    @FXML
    protected PasswordField passwordField;

    @FXML
    protected TextField keyField;

    @FXML
    protected TextField workField;

    @FXML
    protected ComboBox<SSHJobType> jobTypeCombo;

    @FXML
    protected Tab jobTab;

    @FXML
    protected Tab testTab;

    @FXML
    protected ComboBox<String> queueCombo;

    @FXML
    protected Button queueAddButton;

    @FXML
    protected Button queueDelButton;

    @FXML
    protected Button queueEditButton;

    @FXML
    protected TextField postField;

    @FXML
    protected TextArea scriptArea;

    @FXML
    protected ToggleButton gpuToggle;

    @FXML
    protected Button gpuButton;

    @FXML
    protected TableView<GpuDevice> gpuTable;

    @FXML
    protected TableColumn<GpuDevice, Number> mpiColumn;

    @FXML
    protected TableColumn<GpuDevice, String> gpuColumn;

    @FXML
    protected Button testButton;

    @FXML
    protected TextArea testArea;

    public NLFXSSHDialog() throws IOException {
        FXMLLoader loader = new FXMLLoader(NLFXSSHDialog.class.getResource(FXML_NAME));
        // setController must come before load, or the @FXML fields are not injected and stay null.
        loader.setController(this);
        Node node = loader.load();

        this.dialog = new Dialog<>();
        this.dialog.setTitle("SSH servers");
        this.dialog.setResizable(true);
        this.dialog.getDialogPane().setContent(node);
        this.dialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
        NLFXMain.initializeStyleSheets(this.dialog);
        NLFXMain.initializeDialogOwner(this.dialog);

        for (SSHServer server : SSHServers.getServers()) {
            this.configCombo.getItems().add(server.getName());
        }
        // With no stored servers selectFirst selects nothing, so getValue is null and server is
        // whatever SSHServers.getServer gives for null.
        this.configCombo.getSelectionModel().selectFirst();
        this.server = SSHServers.getServer(this.configCombo.getValue());

        // The tabs are built after server is set, because each setupTab reads it through
        // getSSHServer.
        this.tabJob = new SSHTabJob(this, false);
        this.tabs = new SSHTab[] { new SSHTabHost(this, false), this.tabJob, new SSHTabTest(this, false) };
        for (SSHTab tab : this.tabs) {
            tab.setupTab();
        }
        this.updateStatusOfTabs();

        // Registered only after setup, so selecting the first item above does not call updateTabs
        // before the tabs exist.
        this.configCombo.valueProperty().addListener((observable, oldName, name) -> this.updateTabs());

        // Runs however the dialog is hidden, whether by the Close button or by close().
        // SSHTabJob.updateTab runs before saveServers so that whatever it writes back is part of
        // the saved data.
        this.dialog.setOnHidden((event) -> {
            this.tabJob.updateTab();
            SSHServers.saveServers();
            System.out.println("[NLFXSSHDialog] servers saved.");
        });
    }

    /**
     * Blocks until the dialog is hidden, and by then the hidden handler has saved the servers.
     */
    public void showAndWait() {
        this.dialog.showAndWait();
    }

    /**
     * Shows the dialog without waiting, e.g. for tests; close() hides it (and saves).
     */
    public void show() {
        this.dialog.show();
    }

    public void close() {
        this.dialog.close();
    }

    protected boolean isShowing() {
        return this.dialog.isShowing();
    }

    /**
     * Reloads every tab for the server chosen in configCombo.
     */
    protected void updateTabs() {
        // Reloading the Job tab first runs its pending write-back of the GPU table, to the old server.
        this.tabJob.updateTab();
        // Until this line the tabs still work on the previous server.
        this.server = SSHServers.getServer(this.configCombo.getValue());
        for (SSHTab tab : this.tabs) {
            tab.updateTab();
        }
        this.updateStatusOfTabs();
    }

    protected void updateStatusOfTabs() {
        for (SSHTab tab : this.tabs) {
            tab.updateStatusOfTab();
        }
    }

    /**
     * Null when no server is chosen; SSHTab's helpers turn that into null data and a null editor.
     */
    protected SSHServer getSSHServer() {
        return this.server;
    }

    protected SSHJobType getJobType() {
        SSHServer server = this.getSSHServer();
        return server == null ? null : server.getData().getJobType();
    }
}
