/*
 * Lays out a LAMMPS project in three parts: a SevenNet editor; a bar with Reload input, a target
 * and queue chooser and a Run button; and a split pane holding the read-only input text and the
 * last run's log. The input area is refreshed when the editor calls back or when the input reports
 * refreshed commands. The log area is refilled from the project's log and error files after each
 * run. A run goes to the selected target on a daemon thread, and the results come back to the FX
 * thread.
 */
package jalvazo.app.project;

import jalvazo.app.project.editor.input.lammps.forcefield.SevenNetEditor;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.SSHServers;
import jalvazo.input.lammps.LMInput;
import jalvazo.project.lammps.LMProject;
import jalvazo.run.lammps.LMRunningNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * The view of a LAMMPS project: the SevenNet editor, the input as it stands, Reload input, Run on
 * the Lambda service or an SSH server queue, and the log of the last run.
 */
public class NLFXLMProjectView {

    /**
     * Fixed first entry of the target list, and its default selection.
     */
    private static final String LAMBDA = "Lambda";

    private LMProject project;

    private VBox pane;

    private TextArea inputArea;

    private TextArea logArea;

    private Label runtimeLabel;

    private ComboBox<String> targetCombo;

    private ComboBox<String> queueCombo;

    private Button runButton;

    protected NLFXLMProjectView(NLFXProjectController projectController, LMProject project) {
        this.project = project;
        this.inputArea = new TextArea();
        this.inputArea.setEditable(false);
        this.logArea = new TextArea();
        this.logArea.setEditable(false);
        this.runtimeLabel = new Label();

        LMInput input = project.getInput();
        Node editor = SevenNetEditor.create(projectController.getMainController(), input, this::showInput);
        // Without an input, no refresh listener is added and Reload input does nothing.
        if (input != null) {
            input.addOnCommandsRefreshed((refreshedInput) -> this.showInput());
        }

        Button reloadButton = new Button("Reload input");
        reloadButton.setOnAction((event) -> {
            if (input != null) {
                input.reload();
            }
        });

        this.targetCombo = new ComboBox<>();
        this.targetCombo.getItems().add(LAMBDA);
        this.targetCombo.setValue(LAMBDA);
        // Each time the list opens it is rebuilt from the current SSH servers with Lambda kept
        // first, and the previous target is restored if it still exists; otherwise Lambda is
        // selected.
        this.targetCombo.setOnShowing((event) -> {
            String target = this.targetCombo.getValue();
            // The queue is saved first because setting the target fires showQueues, which resets
            // the queue to the first name; the saved queue is put back if the new list still holds
            // it.
            String queue = this.queueCombo.getValue();
            // The varargs retainAll removes every entry except Lambda.
            this.targetCombo.getItems().retainAll(LAMBDA);
            SSHServers.getServers().forEach((server) -> this.targetCombo.getItems().add(server.getName()));
            this.targetCombo.setValue(this.targetCombo.getItems().contains(target) ? target : LAMBDA);
            if (this.queueCombo.getItems().contains(queue)) {
                this.queueCombo.setValue(queue);
            }
        });
        this.queueCombo = new ComboBox<>();
        this.queueCombo.setPromptText("queue");
        // Any change of target refills the queue list; the direct call below fills it for the
        // initial Lambda value.
        this.targetCombo.valueProperty().addListener((o) -> this.showQueues());
        this.showQueues();

        this.runButton = new Button("Run");
        this.runButton.setOnAction((event) -> this.run());

        HBox runBar = new HBox(8.0, reloadButton, new Label("Run on"), this.targetCombo, this.queueCombo,
                this.runButton, this.runtimeLabel);
        runBar.setAlignment(Pos.CENTER_LEFT);

        SplitPane split = new SplitPane(new VBox(4.0, new Label("Input"), this.inputArea),
                new VBox(4.0, new Label("Log of the last run"), this.logArea));
        VBox.setVgrow(this.inputArea, Priority.ALWAYS);
        VBox.setVgrow(this.logArea, Priority.ALWAYS);
        VBox.setVgrow(split, Priority.ALWAYS);

        this.pane = new VBox(8.0, editor, runBar, split);
        this.pane.setPadding(new Insets(8.0));

        this.showInput();
        this.showLog();
    }

    public Node getNode() {
        return this.pane;
    }

    private void showInput() {
        LMInput input = this.project.getInput();
        this.inputArea.setText(input == null ? "" : input.toString());
    }

    private void showQueues() {
        SSHServer server = SSHServers.getServer(this.targetCombo.getValue());
        // For a server with queues {short, long}, both are listed and short is selected. With no
        // server or no names the list is empty with no selection, and the combo is disabled only
        // when there is no server.
        String[] names = server == null ? null : server.getData().getJobQueueNames();
        this.queueCombo.getItems().setAll(names == null ? new String[0] : names);
        this.queueCombo.setValue(names == null || names.length < 1 ? null : names[0]);
        this.queueCombo.setDisable(server == null);
    }

    private void showLog() {
        long runtime = this.project.getRuntime();
        // A negative runtime leaves the label blank; otherwise the value is read as epoch
        // milliseconds.
        this.runtimeLabel.setText(runtime < 0L ? "" : "last run started " + new Date(runtime));

        File logFile = new File(this.project.getDirectory(), this.project.getLogFileName());
        File errFile = new File(this.project.getDirectory(), this.project.getErrFileName());
        String log = "";
        try {
            log = logFile.isFile() ? Files.readString(logFile.toPath()) : "";
            String err = errFile.isFile() ? Files.readString(errFile.toPath()) : "";
            // The error text is appended after the log, with a newline added only when the log is
            // non-empty and lacks a final one: log "a" and error "b" give "a", a newline, then
            // "b".
            log = err.isEmpty() ? log : log + (log.isEmpty() || log.endsWith("\n") ? "" : "\n") + err;
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.logArea.setText(log);
    }

    private void run() {
        SSHServer server = SSHServers.getServer(this.targetCombo.getValue());
        String queueName = this.queueCombo.getValue();
        // A queue is required only for an SSH server; with no server, null is passed as the queue.
        if (server != null && (queueName == null || queueName.isEmpty())) {
            new Alert(Alert.AlertType.WARNING, "Choose a queue of " + server.getName() + ".").show();
            return;
        }

        // The button stays disabled until the background run returns, so only one run starts from
        // this view at a time.
        this.runButton.setDisable(true);
        this.logArea.setText("running ...");
        Thread thread = new Thread(() -> {
            // LMRunningNode.run is called off the FX thread; a non-null return is shown as a
            // warning, and null shows nothing.
            String message = LMRunningNode.run(this.project, server, server == null ? null : queueName);
            // Button, log and alert changes are made back on the FX thread.
            Platform.runLater(() -> {
                this.runButton.setDisable(false);
                this.showLog();
                if (message != null) {
                    new Alert(Alert.AlertType.WARNING, message).show();
                }
            });
        });
        thread.setDaemon(true);
        thread.start();
    }
}
