/*
 * Host tab of the SSH dialog. It wires the add and delete buttons, the name field and the
 * connection fields to the editor of the chosen server, and disables controls or marks them red
 * when there is no server or a value is bad. setupTab loads the fields once through updateTab
 * before any listener exists, so that first load writes nothing to the editor. Adding, deleting
 * and renaming change both SSHServers and configCombo, and the dialog's configCombo listener then
 * reloads all tabs.
 */
package jalvazo.app.ssh;

import jalvazo.app.NLFXMain;
import jalvazo.com.ssh.SSHData;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.SSHServerEditor;
import jalvazo.com.ssh.SSHServers;
import jalvazo.com.ssh.job.SSHJobType;
import jalvazo.com.svg.SVGLibrary;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;

/**
 * Host tab of the SSH dialog: adds, deletes and renames servers, and edits the host, login, work
 * folder and job type of the chosen one.
 */
public final class SSHTabHost extends SSHTab {

    /**
     * Title and short word passed to NLFXNewNameDialog when asking for a new server name.
     */
    private static final String SERVER_DIALOG_TEXT = "SSH server";

    private static final String SERVER_DIALOG_SHORT_TEXT = "server";

    /**
     * Inline style that paints a control red to mark an empty host or a bad port; setStyle(null)
     * removes it again.
     */
    private static final String STYLE_ERROR = "-fx-base: red";

    protected SSHTabHost(NLFXSSHDialog dialog, boolean dummyMode) {
        super(dialog, dummyMode);
    }

    @Override
    protected void setupTab() {
        // Both buttons are icon-only; updateStatusOfTabKernel sets whether the delete button is
        // enabled.
        this.setupButton(this.dialog.serverAddButton, SVGLibrary.SVGData.PLUS);
        this.dialog.serverAddButton.setOnAction((event) -> this.addServer());
        this.setupButton(this.dialog.serverDelButton, SVGLibrary.SVGData.MINUS);
        this.dialog.serverDelButton.setOnAction((event) -> this.deleteServer());

        // Every SSHJobType constant is offered.
        this.dialog.jobTypeCombo.getItems().setAll(SSHJobType.values());
        this.updateTab();

        // Loaded values are written back as they are; a server's name changes on Enter or focus loss.
        this.dialog.nameField.setOnAction((event) -> this.renameServer());
        this.dialog.nameField.focusedProperty().addListener((observable, oldFocused, focused) -> {
            if (!focused) {
                this.renameServer();
            }
        });
        this.setupField(this.dialog.hostField, (editor) -> editor.setHost(this.dialog.hostField.getText()));
        // A port that is not a number from 1 to 65535 is not stored, so the editor keeps its last
        // valid port while the field is marked red. For example, typing 70000 makes getPort return
        // -1 and skips setPort.
        this.setupField(this.dialog.portField, (editor) -> {
            if (this.getPort() > 0) {
                editor.setPort(this.getPort());
            }
        });
        this.setupField(this.dialog.userField, (editor) -> editor.setUser(this.dialog.userField.getText()));
        this.setupField(this.dialog.passwordField,
                (editor) -> editor.setPassword(this.dialog.passwordField.getText()));
        this.setupField(this.dialog.keyField, (editor) -> editor.setKeyFile(this.dialog.keyField.getText()));
        this.setupField(this.dialog.workField, (editor) -> editor.setWorkDir(this.dialog.workField.getText()));
        // setJobType is skipped for null, which updateTab sets when no server is chosen.
        this.dialog.jobTypeCombo.valueProperty().addListener((observable, oldJobType, jobType) -> {
            SSHServerEditor editor = this.getSSHServerEditor();
            if (editor != null && jobType != null) {
                editor.setJobType(jobType);
            }
            // The Job tab's colours follow the job type.
            this.dialog.updateStatusOfTabs();
        });
    }

    private void setupButton(Button button, SVGLibrary.SVGData svgData) {
        button.setText("");
        button.getStyleClass().add("piclight-button");
        button.setGraphic(SVGLibrary.getGraphic(svgData, 20.0, null, "piclight-button"));
    }

    /**
     * Each text change, typed or set by updateTab, goes through setter to the chosen server's
     * editor and then refreshes this tab's enabled state and red marks. With no server, only the
     * refresh runs.
     */
    private void setupField(TextField field, Consumer<SSHServerEditor> setter) {
        field.textProperty().addListener((observable) -> {
            SSHServerEditor editor = this.getSSHServerEditor();
            if (editor != null) {
                setter.accept(editor);
            }
            this.updateStatusOfTab();
        });
    }

    @Override
    protected void updateTab() {
        SSHData data = this.getSSHData();
        this.dialog.nameField.setText(data == null ? "" : data.getName());
        this.dialog.hostField.setText(data == null || data.getHost() == null ? "" : data.getHost());
        // With no server the empty text makes getPort return -1, but updateStatusOfTabKernel shows
        // no red mark while noServer is true.
        this.dialog.portField.setText(data == null ? "" : Integer.toString(data.getPort()));
        this.dialog.userField.setText(data == null || data.getUser() == null ? "" : data.getUser());
        this.dialog.passwordField.setText(data == null || data.getPassword() == null ? "" : data.getPassword());
        this.dialog.keyField.setText(data == null || data.getKeyFile() == null ? "" : data.getKeyFile());
        this.dialog.workField.setText(data == null || data.getWorkDir() == null ? "" : data.getWorkDir());
        this.dialog.jobTypeCombo.setValue(data == null ? null : data.getJobType());
    }

    /**
     * The port typed, or -1 when it is not a number from 1 to 65535.
     */
    private int getPort() {
        try {
            int port = Integer.parseInt(this.dialog.portField.getText().trim());
            return port > 0 && port <= 65535 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void addServer() {
        NLFXNewNameDialog newNameDialog = new NLFXNewNameDialog(SERVER_DIALOG_TEXT, SERVER_DIALOG_SHORT_TEXT);
        newNameDialog.setAcceptableName((name) -> SSHServers.isAcceptableName(name));

        Optional<String> optName = newNameDialog.showAndWait();
        // A cancelled dialog passes null to SSHServers.addServer. Whenever addServer returns null,
        // configCombo is left untouched.
        String name = optName.isPresent() ? NLFXNewNameDialog.extractName(optName.get()) : null;
        if (SSHServers.addServer(name) == null) {
            return;
        }

        this.dialog.configCombo.getItems().add(name);
        // Setting the value fires the dialog's configCombo listener, which calls updateTabs and
        // shows the new server.
        this.dialog.configCombo.setValue(name);
    }

    private void deleteServer() {
        SSHServer server = this.getSSHServer();
        if (server == null) {
            return;
        }

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        NLFXMain.initializeStyleSheets(alert);
        NLFXMain.initializeDialogOwner(alert);
        alert.setHeaderText("'" + server.getName() + "' will be deleted.");

        Optional<ButtonType> optButtonType = alert.showAndWait();
        // Only an OK press goes on; any other way of closing the alert keeps the server.
        if (!optButtonType.isPresent() || !ButtonType.OK.equals(optButtonType.get())) {
            return;
        }

        // The server is removed from SSHServers first, then from the combo. The explicit
        // updateTabs reloads the tabs even if selecting the first item did not change the combo's
        // value.
        SSHServers.removeServer(server.getName());
        this.dialog.configCombo.getItems().remove(server.getName());
        this.dialog.configCombo.getSelectionModel().selectFirst();
        this.dialog.updateTabs();
    }

    /**
     * Runs on Enter and on focus loss. When SSHServers.renameServer accepts the text, the old
     * name's slot in configCombo takes the new name and keeps its position. In every case the
     * field is reset to the server's name, so a refused name is reverted.
     */
    private void renameServer() {
        SSHServer server = this.getSSHServer();
        if (server == null) {
            return;
        }

        String oldName = server.getName();
        if (SSHServers.renameServer(server, this.dialog.nameField.getText())) {
            // Uses server.getName() rather than the typed text, so the combo holds the name
            // SSHServers actually gave the server.
            this.dialog.configCombo.getItems().set(this.dialog.configCombo.getItems().indexOf(oldName),
                    server.getName());
            this.dialog.configCombo.setValue(server.getName());
        }
        this.dialog.nameField.setText(server.getName());
    }

    @Override
    protected void updateStatusOfTabKernel() {
        SSHData data = this.getSSHData();
        boolean noServer = data == null;

        this.dialog.serverDelButton.setDisable(noServer);
        for (Control control : new Control[] { this.dialog.nameField, this.dialog.hostField, this.dialog.portField,
                this.dialog.userField, this.dialog.passwordField, this.dialog.keyField, this.dialog.workField,
                this.dialog.jobTypeCombo }) {
            control.setDisable(noServer);
        }

        String host = noServer ? null : data.getHost();
        this.dialog.hostField.setStyle(!noServer && (host == null || host.isEmpty()) ? STYLE_ERROR : null);
        this.dialog.portField.setStyle(!noServer && this.getPort() < 0 ? STYLE_ERROR : null);
    }
}
