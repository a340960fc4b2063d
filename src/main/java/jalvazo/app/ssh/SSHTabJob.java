/*
 * Drives the job tab of an SSH settings dialog, where a queue combo box picks a job queue and the
 * post field, script area, GPU toggle and GPU table show and edit that queue's submit command, job
 * script, GPU flag and GPU device indexes. The update methods read values from SSHData keyed by
 * the combo's current value, so the combo must be filled before they run; the listeners write
 * edits back through the SSHServerEditor under that same name and then refresh the tab status. GPU
 * table edits are written later through one shared FXBufferedThread. updateStatusOfTabKernel
 * enables, disables and colours the controls: red for missing required input, yellow for content
 * that fails a pattern check.
 */
package jalvazo.app.ssh;

import jalvazo.app.NLFXMain;
import jalvazo.com.env.Environments;
import jalvazo.com.fx.FXBufferedThread;
import jalvazo.com.ssh.SSHData;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.SSHServerEditor;
import jalvazo.com.ssh.SSHStrings;
import jalvazo.com.ssh.job.SSHJobType;
import jalvazo.com.svg.SVGLibrary;
import jalvazo.com.ui.ToggleGraphics;

import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.KeyCode;

public final class SSHTabJob extends SSHTab {

    private static final String QUEUE_DIALOG_TEXT = "job queue";

    private static final String QUEUE_DIALOG_SHORT_TEXT = "queue";

    /**
     * Because the pattern starts with ^ and has no MULTILINE flag, it matches only at the very
     * start of the text. Optional spaces may follow "#!", so "#! /bin/bash" matches but
     * "#!/usr/bin/env bash" does not. The script text is trimmed before it is checked, so leading
     * blank lines do not matter.
     */
    private static final Pattern PATTERN_SHELL = Pattern
	    .compile("^\\#\\![ ]*/bin/(sh|bash|csh|tcsh)");

    private static final Pattern PATTERN_MPIRUN = SSHStrings.MPI_REGEX_IN_LINE;

    private static final Pattern PATTERN_COMMAND = SSHStrings.SCRIPT_REGEX_COMMAND_IN_LINE;

    /**
     * Assigned once by the static block below: Windows gets only a transparent base, and other
     * systems also get a smaller font size.
     */
    private static String TOGGLE_STYLE_GPU = null;

    protected static final double TOGGLE_WIDTH_GPU = 395.0;
    
    private static final String TOGGLE_TEXT_USE_GPU = "Using GPU for Traing & MD";
    
    private static final String TOGGLE_TEXT_NOT_GPU = "NOT Using GPU";

    private static final String TOGGLE_STYLE_USE_GPU = "toggle-graphic-on";

    private static final String TOGGLE_STYLE_NOT_GPU = "toggle-graphic-off";
    
    protected static final double GRAPHIC_SIZE_GPU = 18.0;
    
    private static final long TABLE_SLEEP_TIME = 400;

    static {
	if (Environments.isWindows()) {
	    TOGGLE_STYLE_GPU = "-fx-base: transparent";
	} else {
	    TOGGLE_STYLE_GPU = "-fx-base: transparent; -fx-font-size: 0.833333em";
	}
    }

    /**
     * Created lazily on the first GPU table edit in reflectGpuTable() and then reused; null until
     * then.
     */
    private FXBufferedThread gpuTableThread;
    
    protected SSHTabJob(NLFXSSHDialog dialog, boolean dummyMode) {
	super(dialog, dummyMode);
	this.gpuTableThread = null;
    }

    @Override
    protected void setupTab() {
	this.setupQueueCombo();
	this.setupQueueAddButton();
	this.setupQueueDelButton();
	this.setupQueueEditButton();

	this.setupPostField();
	this.setupScriptArea();
	
	this.setupGpuToggle();
	this.setupGpuButton();
	this.setupGpuTable();
	
	this.setupMpiColumn();
	this.setupGpuColumn();
    }

    @Override
    protected void updateTab() {
	this.updateQueueCombo();
	this.updatePostField();
	this.updateScriptArea();
	this.updateGpuToggle();
	this.updateGpuTable();
    }

    /**
     * Fills the combo before installing the action handler, so the first selectFirst does not run
     * the handler. setupTab loads the other controls through their own setup calls.
     */
    private void setupQueueCombo() {
	if (this.dialog.queueCombo == null) {
	    return;
	}

	this.updateQueueCombo();

	// Reloads every control that depends on the selected queue, then recomputes errors for the new
	// queue.
	this.dialog.queueCombo.setOnAction((event) -> {
	    this.updatePostField();
	    this.updateScriptArea();
	    this.updateGpuToggle();
	    this.updateGpuTable();
	    this.updateStatusOfTab();
	});
    }

    /**
     * Rebuilds the combo from the stored queue names, skipping null or empty names, and selects
     * the first entry. With no data or no names the combo is left empty.
     */
    private void updateQueueCombo() {
	if (this.dialog.queueCombo == null) {
	    return;
	}

	this.dialog.queueCombo.getItems().clear();

	SSHData sshData = this.getSSHData();
	String[] queueNames = (sshData == null) ? null : sshData.getJobQueueNames();

	if (queueNames == null || queueNames.length <= 0) {
	    return;
	}

	for (String queueName : queueNames) {
	    if (queueName == null || queueName.isEmpty()) {
		continue;
	    }

	    this.dialog.queueCombo.getItems().add(queueName);
	}

	SingleSelectionModel<String> selectionModel = this.dialog.queueCombo.getSelectionModel();
	if (selectionModel != null) {
	    selectionModel.selectFirst();
	}
    }

    private void setupQueueAddButton() {
	if (this.dialog.queueAddButton == null) {
	    return;
	}

	this.dialog.queueAddButton.setText("");
	this.dialog.queueAddButton.getStyleClass().add("piclight-button");
	this.dialog.queueAddButton.setGraphic(
		SVGLibrary.getGraphic(SVGLibrary.SVGData.PLUS, 20.0, null, "piclight-button"));

	this.dialog.queueAddButton.setOnAction((event) -> {
	    SSHData sshData = this.getSSHData();
	    if (sshData == null) {
		return;
	    }

	    NLFXNewNameDialog newNameDialog = new NLFXNewNameDialog(QUEUE_DIALOG_TEXT, QUEUE_DIALOG_SHORT_TEXT);
	    // The dialog accepts only a non-empty name that is not already a queue.
	    newNameDialog.setAcceptableName((name) -> {
		if (name == null || name.isEmpty()) {
		    return false;
		}

		return !sshData.hasJobQueue(name);
	    });

	    String[] refQueueNames = sshData.getJobQueueNames();
	    if (refQueueNames != null && refQueueNames.length > 0) {
		newNameDialog.setRefNames(refQueueNames);
	    }

	    Optional<String> optName = newNameDialog.showAndWait();
	    if (optName == null || !optName.isPresent()) {
		return;
	    }

	    String rawQueueName = optName.get();
	    rawQueueName = (rawQueueName == null) ? null : rawQueueName.trim();
	    if (rawQueueName == null || rawQueueName.isEmpty()) {
		return;
	    }

	    // The dialog's result may also name a reference queue. With a reference, the new queue is
	    // copied from it; without one, it gets the job type's default command and script.
	    String queueName = NLFXNewNameDialog.extractName(rawQueueName);
	    String refQueueName = NLFXNewNameDialog.extractRefName(rawQueueName);

	    if (queueName == null || queueName.isEmpty()) {
		return;
	    }

	    // This is checked again because extractName may yield a name different from the raw string
	    // the acceptance check saw.
	    if (sshData.hasJobQueue(queueName)) {
		return;
	    }

	    if (refQueueName == null || refQueueName.isEmpty()) {
		this.setDefaultJobQueue(queueName);

	    } else {
		SSHServerEditor sshServerEditor = this.getSSHServerEditor();
		if (sshServerEditor != null) {
		    sshServerEditor.copyJobQueue(refQueueName, queueName);
		}
	    }

	    if (this.dialog.queueCombo != null) {
		// remove(Object) drops one occurrence per call, so the loop clears every duplicate before
		// the name is appended once at the end.
		while (this.dialog.queueCombo.getItems().remove(queueName)) {
		}
		this.dialog.queueCombo.getItems().add(queueName);
		// Changing the value fires the combo's action handler from setupQueueCombo, which loads
		// the new queue's command, script and GPU settings into the controls.
		this.dialog.queueCombo.setValue(queueName);
		this.dialog.queueCombo.requestFocus();
	    }

	    Alert alert = new Alert(Alert.AlertType.INFORMATION);
	    NLFXMain.initializeStyleSheets(alert);
	    NLFXMain.initializeDialogOwner(alert);

	    alert.setHeaderText("Please edit job script.");

	    alert.showAndWait();

	    if (this.dialog.scriptArea != null) {
		this.dialog.scriptArea.requestFocus();
	    }
	});
    }

    private void setupQueueDelButton() {
	if (this.dialog.queueDelButton == null) {
	    return;
	}

	this.dialog.queueDelButton.setText("");
	this.dialog.queueDelButton.getStyleClass().add("piclight-button");
	this.dialog.queueDelButton.setGraphic(
		SVGLibrary.getGraphic(SVGLibrary.SVGData.MINUS, 20.0, null, "piclight-button"));

	this.dialog.queueDelButton.setOnAction((event) -> {
	    // Works on the queue shown in the combo and does nothing when no queue is selected.
	    String queueName = (this.dialog.queueCombo == null) ? null : this.dialog.queueCombo.getValue();
	    if (queueName == null || queueName.isEmpty()) {
		return;
	    }

	    Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
	    NLFXMain.initializeStyleSheets(alert);
	    NLFXMain.initializeDialogOwner(alert);

	    alert.setHeaderText("'" + queueName + "' will be deleted.");

	    Optional<ButtonType> optButtonType = alert.showAndWait();
	    if (optButtonType == null || !optButtonType.isPresent()) {
		return;
	    }

	    // Only an explicit OK deletes; closing the dialog or pressing Cancel leaves the queue in
	    // place.
	    if (!ButtonType.OK.equals(optButtonType.get())) {
		return;
	    }

	    SSHServerEditor sshServerEditor = this.getSSHServerEditor();
	    if (sshServerEditor != null) {
		sshServerEditor.removeJobQueue(queueName);
	    }

	    if (this.dialog.queueCombo != null) {
		while (this.dialog.queueCombo.getItems().remove(queueName)) {
		}
		// Selects the first remaining queue only when the removal left nothing selected; an
		// emptied combo keeps no selection.
		if (!this.dialog.queueCombo.getItems().isEmpty()) {
		    SingleSelectionModel<String> selectionModel = this.dialog.queueCombo.getSelectionModel();
		    if (selectionModel != null && selectionModel.getSelectedIndex() < 0) {
			selectionModel.selectFirst();
		    }
		}
		this.dialog.queueCombo.requestFocus();
	    }
	});
    }

    private void setupQueueEditButton() {
	if (this.dialog.queueEditButton == null) {
	    return;
	}

	this.dialog.queueEditButton.setText("");
	this.dialog.queueEditButton.getStyleClass().add("piclight-button");
	this.dialog.queueEditButton.setGraphic(
		SVGLibrary.getGraphic(SVGLibrary.SVGData.EDIT, 20.0, null, "piclight-button"));

	this.dialog.queueEditButton.setOnAction((event) -> {
	    SSHData sshData = this.getSSHData();
	    if (sshData == null) {
		return;
	    }

	    NLFXEditNameDialog editNameDialog = new NLFXEditNameDialog(QUEUE_DIALOG_TEXT, QUEUE_DIALOG_SHORT_TEXT);
	    // Passing null sets no acceptance check here, unlike the add dialog.
	    editNameDialog.setAcceptableName(null);

	    String[] oldQueueNames = sshData.getJobQueueNames();
	    if (oldQueueNames != null && oldQueueNames.length > 0) {
		editNameDialog.setRefNames(oldQueueNames);
		for (String queueName : oldQueueNames) {
		    if (queueName == null || queueName.isEmpty()) {
			continue;
		    }
		    editNameDialog.addName(queueName);
		}
	    }

	    Optional<String[]> optQueueNames = editNameDialog.showAndWait();
	    if (optQueueNames == null || !optQueueNames.isPresent()) {
		return;
	    }

	    String[] newQueueNames = optQueueNames.get();
	    if (newQueueNames == null) {
		return;
	    }

	    // An unchanged name list ends here without asking for confirmation.
	    if (NLFXEditNameDialog.equalsNames(oldQueueNames, newQueueNames)) {
		return;
	    }

	    Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
	    NLFXMain.initializeStyleSheets(alert);
	    NLFXMain.initializeDialogOwner(alert);

	    alert.setHeaderText("Change job queues ?");

	    Optional<ButtonType> optButtonType = alert.showAndWait();
	    if (optButtonType == null || !optButtonType.isPresent()) {
		return;
	    }

	    if (!ButtonType.OK.equals(optButtonType.get())) {
		return;
	    }

	    // Each entry is trimmed and split into name and reference. The array slot is overwritten
	    // with the bare name, so alignJobQueues gets names without reference parts; blank or
	    // unusable entries keep their original value in the array.
	    for (int i = 0; i < newQueueNames.length; i++) {
		String rawQueueName = newQueueNames[i];
		rawQueueName = (rawQueueName == null) ? null : rawQueueName.trim();
		if (rawQueueName == null || rawQueueName.isEmpty()) {
		    continue;
		}

		String queueName = NLFXNewNameDialog.extractName(rawQueueName);
		String refQueueName = NLFXNewNameDialog.extractRefName(rawQueueName);

		if (queueName == null || queueName.isEmpty()) {
		    continue;
		}
		newQueueNames[i] = queueName;

		// Queues that already exist keep their data. Only new names are created, from a reference
		// queue or from defaults, in the same way as the add button.
		if (sshData.hasJobQueue(queueName)) {
		    continue;
		}

		if (refQueueName == null || refQueueName.isEmpty()) {
		    this.setDefaultJobQueue(queueName);

		} else {
		    SSHServerEditor sshServerEditor = this.getSSHServerEditor();
		    if (sshServerEditor != null) {
			sshServerEditor.copyJobQueue(refQueueName, queueName);
		    }
		}
	    }

	    SSHServerEditor sshServerEditor = this.getSSHServerEditor();
	    if (sshServerEditor != null) {
		sshServerEditor.alignJobQueues(newQueueNames);
	    }

	    // Rebuilds the combo from the stored names after the editor has applied the new list, and
	    // selects the first queue.
	    this.updateQueueCombo();

	    if (this.dialog.queueCombo != null) {
		this.dialog.queueCombo.requestFocus();
	    }
	});
    }

    /**
     * Reads the job type from the editor's own server data rather than from getSSHData, and stores
     * that type's command and its script for this queue name. It does nothing if any link in that
     * chain is null.
     */
    private void setDefaultJobQueue(String queueName) {
	if (queueName == null || queueName.isEmpty()) {
	    return;
	}

	SSHServerEditor sshServerEditor = this.getSSHServerEditor();
	if (sshServerEditor == null) {
	    return;
	}

	SSHServer sshServer = sshServerEditor.getServer();
	SSHData sshData = (sshServer == null) ? null : sshServer.getData();
	SSHJobType jobType = (sshData == null) ? null : sshData.getJobType();
	if (jobType == null) {
	    return;
	}

	sshServerEditor.setJobCommand(queueName, jobType.getCommand());
	sshServerEditor.setJobScript(queueName, jobType.getScript(queueName));
    }

    private void setupPostField() {
	if (this.dialog.postField == null) {
	    return;
	}

	// Loads the text before adding the listener, so the first fill does not write anything back.
	this.updatePostField();

	// Stores the trimmed field text as the selected queue's command. Because updatePostField also
	// replaces this text after a queue switch, the listener can fire then and store the loaded
	// command back, trimmed, under the same queue.
	this.dialog.postField.textProperty().addListener((observable) -> {
	    String name = null;
	    if (this.dialog.queueCombo != null) {
		name = this.dialog.queueCombo.getValue();
	    }

	    if (name != null && !name.isEmpty()) {
		SSHServerEditor sshServerEditor = this.getSSHServerEditor();
		if (sshServerEditor != null) {
		    sshServerEditor.setJobCommand(name, this.getJobCommand());
		}
	    }

	    this.updateStatusOfTab();
	});
    }

    private void updatePostField() {
	if (this.dialog.postField == null) {
	    return;
	}

	String name = null;
	if (this.dialog.queueCombo != null) {
	    name = this.dialog.queueCombo.getValue();
	}

	if (name == null || name.isEmpty()) {
	    this.dialog.postField.setText("");

	} else {
	    SSHData sshData = this.getSSHData();

	    if (sshData != null) {
		String value = sshData.getJobCommand(name);
		this.dialog.postField.setText((value == null) ? "" : value);
	    } else {
		this.dialog.postField.setText("");
	    }
	}
    }

    /**
     * Returns the trimmed text so that surrounding spaces are never stored as part of the command;
     * null only when the field does not exist.
     */
    private String getJobCommand() {
	if (this.dialog.postField == null) {
	    return null;
	}

	String value = this.dialog.postField.getText();
	return (value == null) ? null : value.trim();
    }

    private void setupScriptArea() {
	if (this.dialog.scriptArea == null) {
	    return;
	}

	this.updateScriptArea();

	// Mirrors the post field listener: the trimmed script is stored under the selected queue, and
	// reloading the area can write the loaded script back, trimmed.
	this.dialog.scriptArea.textProperty().addListener((observable) -> {
	    String name = null;
	    if (this.dialog.queueCombo != null) {
		name = this.dialog.queueCombo.getValue();
	    }

	    if (name != null && !name.isEmpty()) {
		SSHServerEditor sshServerEditor = this.getSSHServerEditor();
		if (sshServerEditor != null) {
		    sshServerEditor.setJobScript(name, this.getJobScript());
		}
	    }

	    this.updateStatusOfTab();
	});
    }

    private void updateScriptArea() {
	if (this.dialog.scriptArea == null) {
	    return;
	}

	String name = null;
	if (this.dialog.queueCombo != null) {
	    name = this.dialog.queueCombo.getValue();
	}

	if (name == null || name.isEmpty()) {
	    this.dialog.scriptArea.setText("");

	} else {
	    SSHData sshData = this.getSSHData();

	    if (sshData != null) {
		String value = sshData.getJobScript(name);
		this.dialog.scriptArea.setText((value == null) ? "" : value);
	    } else {
		this.dialog.scriptArea.setText("");
	    }
	}
    }

    /**
     * Same trimming rule as getJobCommand, applied to the script area.
     */
    private String getJobScript() {
	if (this.dialog.scriptArea == null) {
	    return null;
	}

	String value = this.dialog.scriptArea.getText();
	return (value == null) ? null : value.trim();
    }

    private void setupGpuToggle() {
	if (this.dialog.gpuToggle == null) {
	    return;
	}

	this.dialog.gpuToggle.setText("");
	this.dialog.gpuToggle.setStyle(TOGGLE_STYLE_GPU);

	this.updateGpuToggle();
	this.updateGpuToggleGraphic();

	// Redraws the graphic first, then stores the flag for the selected queue. The status refresh
	// afterwards enables or disables the GPU button and table to match.
	this.dialog.gpuToggle.selectedProperty().addListener((observable) -> {
	    this.updateGpuToggleGraphic();

	    String name = null;
	    if (this.dialog.queueCombo != null) {
		name = this.dialog.queueCombo.getValue();
	    }
	    if (name != null && !name.isEmpty()) {
		SSHServerEditor sshServerEditor = this.getSSHServerEditor();
		if (sshServerEditor != null) {
		    sshServerEditor.setUsingGPU(name, this.dialog.gpuToggle.isSelected());
		}
	    }
	    
	    this.updateStatusOfTab();
	});
    }

    /**
     * With no selected queue the toggle is cleared; with a queue but no SSHData it keeps its
     * current state.
     */
    private void updateGpuToggle() {
	if (this.dialog.gpuToggle == null) {
	    return;
	}
	
	String name = null;
	if (this.dialog.queueCombo != null) {
	    name = this.dialog.queueCombo.getValue();
	}
	if (name == null || name.isEmpty()) {
	    this.dialog.gpuToggle.setSelected(false);
	    return;
	}
	
	SSHData sshData = this.getSSHData();
	if (sshData != null) {
	    this.dialog.gpuToggle.setSelected(sshData.isUsingGPU(name));
	}
    }
    
    /**
     * The graphic, not the button text, carries the label: a 395 by 24 toggle drawing with the on
     * or off text and its style class.
     */
    private void updateGpuToggleGraphic() {
	if (this.dialog.gpuToggle == null) {
	    return;
	}
	
	if (this.dialog.gpuToggle.isSelected()) {
	    this.dialog.gpuToggle.setGraphic(ToggleGraphics.getGraphic(
		    TOGGLE_WIDTH_GPU, 24.0, true, TOGGLE_TEXT_USE_GPU, true, TOGGLE_STYLE_USE_GPU));
	} else {
	    this.dialog.gpuToggle.setGraphic(ToggleGraphics.getGraphic(
		    TOGGLE_WIDTH_GPU, 24.0, false, TOGGLE_TEXT_NOT_GPU, true, TOGGLE_STYLE_NOT_GPU));
	}
    }

    private void setupGpuButton() {
	if (this.dialog.gpuButton == null) {
	    return;
	}
	
	this.dialog.gpuButton.setText("");
	this.dialog.gpuButton.setTooltip(new Tooltip("add index of GPU device"));
	this.dialog.gpuButton.getStyleClass().add("piclight-button");
	this.dialog.gpuButton.setGraphic(
		SVGLibrary.getGraphic(SVGLibrary.SVGData.PLUS, GRAPHIC_SIZE_GPU, null, "piclight-button"));
	
	this.dialog.gpuButton.setOnAction((event) -> {
	    // -1 adds a row without setting a device, because createGpuDevice only sets devices that
	    // are 0 or greater.
	    this.addGpuDevice(-1);
	    if (this.dialog.gpuTable != null) {
		this.dialog.gpuTable.requestFocus();
	    }
	});
    }
    
    @SuppressWarnings("unchecked")
    private void setupGpuTable() {
	if (this.dialog.gpuTable == null) {
	    return;
	}
	
	this.dialog.gpuTable.setPlaceholder(new Label("Indexes of GPU devices are not defined."));
	
	final TableView.TableViewSelectionModel<GpuDevice> selectionModel = this.dialog.gpuTable.getSelectionModel();
	if (selectionModel != null) {
	    selectionModel.setSelectionMode(SelectionMode.MULTIPLE);
	}
	
	ContextMenu contextMenu = this.createContextMenu();
	if (contextMenu != null) {
	    this.dialog.gpuTable.setContextMenu(contextMenu);
	}
	
	// Shortcut+D deletes the selected rows (the same action as the context menu), and Escape
	// without a shortcut key clears the selection.
	this.dialog.gpuTable.setOnKeyPressed((event) -> {
	    if (event == null) {
		return;
	    }
	    
	    if (event.isShortcutDown()) {
		if (event.getCode() == KeyCode.D) {
		    this.removeSelectedGpuDevices();
		}
	    } else {
		if (event.getCode() == KeyCode.ESCAPE && selectionModel != null) {
		    selectionModel.clearSelection();
		}
	    }
	});
	
	this.updateGpuTable();
    }
    
    /**
     * Waits for any pending deferred write before clearing. That write reads the table rows when
     * it runs, so if the table were refilled first, the previous queue could be given this queue's
     * devices.
     */
    private void updateGpuTable() {
	if (this.dialog.gpuTable == null) {
	    return;
	}
	
	if (this.gpuTableThread != null) {
	    this.gpuTableThread.waitUntilRunningEnds();
	}
	this.dialog.gpuTable.getItems().clear();
	
	String name = null;
	if (this.dialog.queueCombo != null) {
	    name = this.dialog.queueCombo.getValue();
	}
	if (name == null || name.isEmpty()) {
	    return;
	}
	
	SSHData sshData = this.getSSHData();
	int[] devices = (sshData == null) ? null : sshData.getGpuDevices(name);
	if (devices == null || devices.length <= 0) {
	    return;
	}
	
	// Rows are created one at a time before each add, so createGpuDevice numbers them 0, 1, 2 in
	// stored order. Adding them does not schedule a write, because only device edits do.
	for (int device : devices) {
	    GpuDevice gpuDevice = this.createGpuDevice(device);
	    if (gpuDevice == null) {
		continue;
	    }
	    
	    this.dialog.gpuTable.getItems().add(gpuDevice);
	}
    }
    
    /**
     * Captures the selected queue name now, so the deferred write goes to the queue that was
     * selected when the edit happened, even if the selection changes before it runs.
     */
    private void reflectGpuTable() {
	String name;
	if (this.dialog.queueCombo != null) {
	    name = this.dialog.queueCombo.getValue();
	} else {
	    name = null;
	}
	if (name == null || name.isEmpty()) {
	    return;
	}
	
	if (this.gpuTableThread == null) {
	    this.gpuTableThread = new FXBufferedThread(TABLE_SLEEP_TIME, true);
	    this.gpuTableThread.setFirstSleeping(false);
	}
	
	this.gpuTableThread.runLater(() -> this.reflectGpuTable(name));
    }
    
    /**
     * Turns each row's device text into an int; text that is empty, null or not a number becomes
     * 0. For example rows "1", "x" and "" store {1, 0, 0}. An empty table passes null to
     * setGpuDevices.
     */
    private void reflectGpuTable(String name) {
	if (this.dialog.gpuTable == null) {
	    return;
	}
	
	int[] devices = null;
	int numDevices = this.dialog.gpuTable.getItems().size();
	if (numDevices > 0) {
	    devices = new int[numDevices];
	    for (int i = 0; i < numDevices; i++) {
		GpuDevice gpuDevice = this.dialog.gpuTable.getItems().get(i);
		String strDevice = (gpuDevice == null) ? null : gpuDevice.getDevice();
		int device = 0;
		if (strDevice != null && !strDevice.isEmpty()) {
		    try {
			device = Integer.parseInt(strDevice);
		    } catch (NumberFormatException e) {
			device = 0;
		    }
		}
		devices[i] = device;
	    }
	}
	
	SSHServerEditor sshServerEditor = this.getSSHServerEditor();
	if (sshServerEditor != null) {
	    sshServerEditor.setGpuDevices(name, devices);
	}
    }
    
    /**
     * Delete removes every selected row, like Shortcut+D.
     */
    private ContextMenu createContextMenu() {
	MenuItem deleteItem = new MenuItem("Delete");
	deleteItem.setOnAction((event) -> {
	    this.removeSelectedGpuDevices();
	});

	ContextMenu contextMenu = new ContextMenu();
	contextMenu.getItems().addAll(deleteItem);

	return contextMenu;
    }
    
    private void addGpuDevice(int device) {
	if ( this.dialog.gpuTable == null) {
	    return;
	}
	
	GpuDevice gpuDevice = this.createGpuDevice(device);
	if (gpuDevice == null) {
	    return;
	}
	// After the row is appended, it is scrolled into view and made the only selection, then a
	// write of the whole table is scheduled.
	this.dialog.gpuTable.getItems().add(gpuDevice);
	this.dialog.gpuTable.scrollTo(this.dialog.gpuTable.getItems().size() - 1);
	
	TableView.TableViewSelectionModel<GpuDevice> selectionModel = this.dialog.gpuTable.getSelectionModel();
	if (selectionModel != null) {
	    selectionModel.clearAndSelect(this.dialog.gpuTable.getItems().size() - 1);
	}
	
	this.reflectGpuTable();
    }
    
    /**
     * The index is the table size before the row is added, so this must be called before
     * getItems().add; a row created while the table holds 3 rows gets index 3. The device listener
     * schedules a table write on every edit of that row.
     */
    private GpuDevice createGpuDevice(int device) {
	int index = -1;
	if (this.dialog.gpuTable != null) {
	    index = this.dialog.gpuTable.getItems().size();
	}
	
	GpuDevice gpuDevice = new GpuDevice(index);
	if (device >= 0) {
	    gpuDevice.setDevice(device);
	}
	
	gpuDevice.deviceProperty().addListener((observable) -> {
	    this.reflectGpuTable();
	});
	
	return gpuDevice;
    }
    
    private void removeGpuDevices(GpuDevice... gpuDevices) {
	if (this.dialog.gpuTable == null) {
	    return;
	}
	
	if (gpuDevices == null || gpuDevices.length < 1) {
	    return;
	}
	
	boolean removed = false;
	for (GpuDevice gpuDevice : gpuDevices) {
	    if (gpuDevice == null) {
		continue;
	    }
	    if (this.dialog.gpuTable.getItems().remove(gpuDevice)) {
		removed = true;
	    }
	}
	
	// When nothing was actually removed, the method returns without renumbering or writing.
	if (!removed) {
	    return;
	}
	
	// Renumbers the remaining rows from 0 so the index column stays consecutive; removing row 1 of
	// rows 0, 1, 2 leaves indexes 0 and 1.
	int index = 0;
	for (GpuDevice gpuDevice : this.dialog.gpuTable.getItems()) {
	    if (gpuDevice == null) {
		continue;
	    }
	    gpuDevice.setIndex(index);
	    index += 1;
	}
	
	TableView.TableViewSelectionModel<GpuDevice> selectionModel = this.dialog.gpuTable.getSelectionModel();
	if (selectionModel != null) {
	    selectionModel.clearSelection();
	}
	
	this.reflectGpuTable();
    }
    
    private void removeSelectedGpuDevices() {
	if (this.dialog.gpuTable == null) {
	    return;
	}
	
	List<GpuDevice> gpuDevices = null;
	TableView.TableViewSelectionModel<GpuDevice> selectionModel = this.dialog.gpuTable.getSelectionModel();
	if (selectionModel != null) {
	    gpuDevices = selectionModel.getSelectedItems();
	}
	
	if (gpuDevices == null || gpuDevices.isEmpty()) {
	    return;
	}
	
	// Copies the selection into an array first, because the selected-items list is live and
	// changes as rows are removed.
	this.removeGpuDevices(gpuDevices.toArray(new GpuDevice[gpuDevices.size()]));
    }
    
    private void setupMpiColumn() {
	if (this.dialog.mpiColumn == null) {
	    return;
	}
	
	// Shows each row's index through the "index" property of GpuDevice; this column is not
	// editable.
	this.dialog.mpiColumn.setCellValueFactory(new PropertyValueFactory<GpuDevice, Number>("index"));
    }
    
    private void setupGpuColumn() {
	if (this.dialog.gpuColumn == null) {
	    return;
	}
	
	// Text cells make the device column editable. A committed edit is written into the row's
	// device property, whose listener from createGpuDevice schedules a table write.
	this.dialog.gpuColumn.setCellFactory(TextFieldTableCell.forTableColumn());
	this.dialog.gpuColumn.setCellValueFactory(new PropertyValueFactory<GpuDevice, String>("device"));
    }

    @Override
    protected void updateStatusOfTabKernel() {
	// With no configurations the whole tab is disabled, the field styles are cleared and no other
	// checks run.
	if (this.dialog.configCombo != null) {
	    if (this.dialog.configCombo.getItems().isEmpty()) {
		if (this.dialog.jobTab != null) {
		    this.dialog.jobTab.setDisable(true);
		    this.dialog.jobTab.setStyle(null);
		}
		if (this.dialog.queueCombo != null) {
		    this.dialog.queueCombo.setStyle(null);
		}
		if (this.dialog.postField != null) {
		    this.dialog.postField.setStyle(null);
		}
		if (this.dialog.scriptArea != null) {
		    this.dialog.scriptArea.setStyle(null);
		}
		return;
	    }

	    if (this.dialog.jobTab != null) {
		this.dialog.jobTab.setDisable(false);
	    }
	}

	// hasError turns the tab red and is set only by the red cases. noQueues disables every field
	// below while still allowing a first queue to be added.
	boolean hasError = false;
	boolean noQueues = false;

	SSHJobType sshJobType = this.dialog.getJobType();

	if (this.dialog.queueCombo != null) {
	    if (sshJobType == null) {
		this.dialog.queueCombo.setDisable(true);
		this.dialog.queueCombo.setStyle(null);

		if (this.dialog.queueAddButton != null) {
		    this.dialog.queueAddButton.setDisable(true);
		}
		if (this.dialog.queueDelButton != null) {
		    this.dialog.queueDelButton.setDisable(true);
		}
		if (this.dialog.queueEditButton != null) {
		    this.dialog.queueEditButton.setDisable(true);
		}

	    } else if (this.dialog.queueCombo.getItems().isEmpty()) {
		hasError = true;
		noQueues = true;

		this.dialog.queueCombo.setDisable(false);
		this.dialog.queueCombo.setStyle("-fx-base: red");

		if (this.dialog.queueAddButton != null) {
		    this.dialog.queueAddButton.setDisable(false);
		}
		if (this.dialog.queueDelButton != null) {
		    this.dialog.queueDelButton.setDisable(true);
		}
		if (this.dialog.queueEditButton != null) {
		    this.dialog.queueEditButton.setDisable(true);
		}

	    } else {
		this.dialog.queueCombo.setDisable(false);
		this.dialog.queueCombo.setStyle(null);

		if (this.dialog.queueAddButton != null) {
		    this.dialog.queueAddButton.setDisable(false);
		}
		if (this.dialog.queueDelButton != null) {
		    this.dialog.queueDelButton.setDisable(false);
		}
		if (this.dialog.queueEditButton != null) {
		    this.dialog.queueEditButton.setDisable(false);
		}
	    }
	}

	if (this.dialog.postField != null) {
	    String text = this.dialog.postField.getText();
	    text = (text == null) ? null : text.trim();

	    if (sshJobType == null) {
		this.dialog.postField.setDisable(true);
		this.dialog.postField.setStyle(null);

	    } else if (noQueues) {
		this.dialog.postField.setDisable(true);
		this.dialog.postField.setStyle(null);

	    } else if (text != null && !text.isEmpty()) {
		if (!SSHStrings.SCRIPT_REGEX_FILENAME.matcher(text).find()) {
		    this.dialog.postField.setDisable(false);
		    this.dialog.postField.setStyle("-fx-base: derive(yellow, -20.0%)");

		} else if (sshJobType == SSHJobType.Raw) {
		    if (!text.startsWith("./")) {
			this.dialog.postField.setDisable(false);
			this.dialog.postField.setStyle("-fx-base: derive(yellow, -20.0%)");
		    } else {
			this.dialog.postField.setDisable(false);
			this.dialog.postField.setStyle(null);
		    }

		} else if (sshJobType == SSHJobType.PBS) {
		    if (!text.startsWith("qsub ")) {
			this.dialog.postField.setDisable(false);
			this.dialog.postField.setStyle("-fx-base: derive(yellow, -20.0%)");
		    } else {
			this.dialog.postField.setDisable(false);
			this.dialog.postField.setStyle(null);
		    }

		} else if (sshJobType == SSHJobType.SLURM) {
		    if (!text.startsWith("sbatch ")) {
			this.dialog.postField.setDisable(false);
			this.dialog.postField.setStyle("-fx-base: derive(yellow, -20.0%)");
		    } else {
			this.dialog.postField.setDisable(false);
			this.dialog.postField.setStyle(null);
		    }

		} else if (sshJobType == SSHJobType.PJM) {
		    if (!text.startsWith("pjsub ")) {
			this.dialog.postField.setDisable(false);
			this.dialog.postField.setStyle("-fx-base: derive(yellow, -20.0%)");
		    } else {
			this.dialog.postField.setDisable(false);
			this.dialog.postField.setStyle(null);
		    }

		} else {
		    this.dialog.postField.setDisable(false);
		    this.dialog.postField.setStyle(null);
		}

	    } else {
		hasError = true;
		this.dialog.postField.setDisable(false);
		this.dialog.postField.setStyle("-fx-base: red");
	    }
	}

	if (this.dialog.scriptArea != null) {
	    String text = this.dialog.scriptArea.getText();
	    text = (text == null) ? null : text.trim();

	    if (sshJobType == null) {
		this.dialog.scriptArea.setDisable(true);
		this.dialog.scriptArea.setStyle(null);

	    } else if (noQueues) {
		this.dialog.scriptArea.setDisable(true);
		this.dialog.scriptArea.setStyle(null);

	    } else if (text != null && !text.isEmpty()) {
		if (!PATTERN_SHELL.matcher(text).find()) {
		    this.dialog.scriptArea.setDisable(false);
		    this.dialog.scriptArea.setStyle("-fx-base: derive(yellow, -20.0%)");

		} else if (!PATTERN_MPIRUN.matcher(text).find() && !PATTERN_COMMAND.matcher(text).find()) {
		    this.dialog.scriptArea.setDisable(false);
		    this.dialog.scriptArea.setStyle("-fx-base: derive(yellow, -20.0%)");

		} else if (!SSHStrings.SCRIPT_REGEX_COMMAND.matcher(text).find()) {
		    this.dialog.scriptArea.setDisable(false);
		    this.dialog.scriptArea.setStyle("-fx-base: derive(yellow, -20.0%)");

		} else if (!SSHStrings.SCRIPT_REGEX_OUTPUT.matcher(text).find()) {
		    this.dialog.scriptArea.setDisable(false);
		    this.dialog.scriptArea.setStyle("-fx-base: derive(yellow, -20.0%)");

		} else if (!SSHStrings.SCRIPT_REGEX_ERROR.matcher(text).find()) {
		    this.dialog.scriptArea.setDisable(false);
		    this.dialog.scriptArea.setStyle("-fx-base: derive(yellow, -20.0%)");

		} else {
		    this.dialog.scriptArea.setDisable(false);
		    this.dialog.scriptArea.setStyle(null);
		}

	    } else {
		hasError = true;
		this.dialog.scriptArea.setDisable(false);
		this.dialog.scriptArea.setStyle("-fx-base: red");
	    }
	}

	// The toggle state is read before the button and table are handled, so those two are enabled
	// only while GPU use is selected.
	boolean usingGPU = false;
	
	if (this.dialog.gpuToggle != null) {
	    usingGPU = this.dialog.gpuToggle.isSelected();
	    
	    if (sshJobType == null) {
		this.dialog.gpuToggle.setDisable(true);
	    } else if (noQueues) {
		this.dialog.gpuToggle.setDisable(true);
	    } else {
		this.dialog.gpuToggle.setDisable(false);
	    }
	}
	
	if (this.dialog.gpuButton != null) {
	    if (sshJobType == null) {
		this.dialog.gpuButton.setDisable(true);
		
	    } else if (noQueues) {
		this.dialog.gpuButton.setDisable(true);
		
	    } else {
		this.dialog.gpuButton.setDisable(!usingGPU);
	    }
	}
	
	if (this.dialog.gpuTable != null) {
	    if (sshJobType == null) {
		this.dialog.gpuTable.setDisable(true);
		
	    } else if (noQueues) {
		this.dialog.gpuTable.setDisable(true);
		
	    } else {
		this.dialog.gpuTable.setDisable(!usingGPU);
	    }
	}
	
	// The tab is red only if a red error was found above; yellow warnings leave it unstyled.
	if (this.dialog.jobTab != null) {
	    if (hasError) {
		this.dialog.jobTab.setStyle("-fx-base: red");
	    } else {
		this.dialog.jobTab.setStyle(null);
	    }
	}
    }
}
