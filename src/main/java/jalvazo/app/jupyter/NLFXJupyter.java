/*
 * Hosts a Jupyter session inside a tab, using a WebBrowser in a BorderPane. In Matlantis mode the
 * browser loads the Matlantis website; otherwise it loads the URL that a locally started Jupyter
 * server prints. The local server command comes from the command_jupyter property and runs in the
 * projects folder. A daemon thread reads its merged output and hands the first http URL to the
 * browser on the FX thread. The process field is shared by that reader, stop and a JVM shutdown
 * hook, so stop clears it first and the reader uses it to tell a deliberate stop from a read
 * error.
 */
package jalvazo.app.jupyter;

import jalvazo.app.NLFXMain;
import jalvazo.app.NLFXMainController;
import jalvazo.app.project.NLFXProjectController;
import jalvazo.com.env.Environments;
import jalvazo.com.jupyter.JupyterMode;
import jalvazo.com.webbrowser.WebBrowser;
import jalvazo.input.lammps.LMCommand;
import jalvazo.input.lammps.LMInput;
import jalvazo.input.lammps.data.LMData;
import jalvazo.project.lammps.LMProject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;

/**
 * The body of a Jupyter tab.
 */
public class NLFXJupyter {

    private static final String PROP_COMMAND = "command_jupyter";

    private static final Pattern URL_PATTERN = Pattern.compile("http://[^\\s)]+");

    private NLFXMainController mainController;

    private JupyterMode jupyterMode;

    private WebBrowser webBrowser;

    private BorderPane pane;

    /**
     * Volatile because the reader thread and the shutdown hook read it while other threads set it;
     * null means no server is running.
     */
    private volatile Process process;

    private Thread shutdownHook;

    public NLFXJupyter(NLFXMainController mainController, JupyterMode jupyterMode) throws IOException {
        if (mainController == null) {
            throw new IllegalArgumentException("mainController is null.");
        }

        this.mainController = mainController;
        // A null mode falls back to LOCAL, which starts a server.
        this.jupyterMode = jupyterMode == null ? JupyterMode.LOCAL : jupyterMode;
        this.webBrowser = new WebBrowser();
        this.pane = new BorderPane(this.webBrowser.getNode());
        this.process = null;
        this.shutdownHook = null;

        if (this.jupyterMode == JupyterMode.MATLANTIS) {
            this.webBrowser.load(Environments.getWebsites().getMatlantisWebsite());
        } else {
            this.startServer();
        }
    }

    /**
     * Starts command_jupyter with --no-browser in the projects folder, and loads the first http URL
     * it prints. A failure leaves the page empty.
     */
    private void startServer() {
        String command = Environments.getProp().getProperty(PROP_COMMAND);
        command = command == null ? null : command.trim();
        // A missing or blank property starts nothing and leaves the page empty.
        if (command == null || command.isEmpty()) {
            System.out.println("[Jupyter] " + PROP_COMMAND + " is not set.");
            return;
        }

        // Splits on runs of whitespace, so a property value "jupyter lab" becomes the words
        // jupyter, lab and --no-browser.
        List<String> words = new ArrayList<String>(Arrays.asList(command.split("\\s+")));
        words.add("--no-browser");

        ProcessBuilder builder = new ProcessBuilder(words);
        builder.directory(new File(Environments.getProjectsPathRegular()));
        // Standard error is merged into standard output, so the URL is found whichever stream the
        // server prints it on.
        builder.redirectErrorStream(true);

        try {
            this.process = builder.start();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Registered only after the process has started, so the server is stopped if the JVM exits
        // without stop having been called.
        this.shutdownHook = new Thread(this::stop);
        Runtime.getRuntime().addShutdownHook(this.shutdownHook);

        // The local copy ties the reader to the process it was started for, which readOutput later
        // compares with the field.
        Process process = this.process;
        Thread thread = new Thread(() -> this.readOutput(process));
        // A daemon thread never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void readOutput(Process process) {
        boolean loaded = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                System.out.println("[Jupyter] " + line);
                // After the first URL has been loaded, lines are still echoed but no longer
                // matched, so only the first URL is ever used.
                Matcher matcher = loaded ? null : URL_PATTERN.matcher(line);
                if (matcher != null && matcher.find()) {
                    loaded = true;
                    String url = matcher.group();
                    // WebBrowser is a JavaFX node, so the load is passed to the FX thread.
                    Platform.runLater(() -> this.webBrowser.load(url));
                }
            }
        } catch (IOException e) {
            // stop() closes the stream: that is no fault.
            if (this.process == process) {
                // When stop has cleared or replaced the field, the read error comes from that stop
                // and is not printed.
                e.printStackTrace();
            }
        }
    }

    public Node getNode() {
        return this.pane;
    }

    public Node getPrincipalNode() {
        return this.webBrowser.getNode();
    }

    public WebBrowser getWebBrowser() {
        return this.webBrowser;
    }

    public JupyterMode getJupyterMode() {
        return this.jupyterMode;
    }

    /**
     * Shows, and copies to the clipboard, Python code that reads the atoms of the selected LAMMPS
     * project's data file with ASE.
     */
    public void showAtomsCode() {
        // Any null along this chain leaves file null, and the alert then becomes a warning with no
        // code.
        NLFXProjectController project = this.mainController.getTabs().getSelectedProject();
        LMProject lmProject = project == null ? null : project.getLMProject();
        LMInput input = lmProject == null ? null : lmProject.getInput();
        LMData data = input == null ? null : input.getData();
        File file = data == null ? null : data.getFile();

        Alert alert = new Alert(file == null ? Alert.AlertType.WARNING : Alert.AlertType.INFORMATION);
        NLFXMain.initializeStyleSheets(alert);
        NLFXMain.initializeDialogOwner(alert);
        if (file == null) {
            alert.setHeaderText("No LAMMPS project with a data file is selected.");
        } else {
            String code = this.createAtomsCode(input, data);
            ClipboardContent content = new ClipboardContent();
            content.putString(code);
            // The code is put on the system clipboard before the alert shows it.
            Clipboard.getSystemClipboard().setContent(content);
            alert.setHeaderText("Copied to the clipboard:");
            alert.setContentText(code);
        }

        alert.show();
    }

    /**
     * ASE reads the data file in the input's atom_style (LAMMPS's default: atomic), with the
     * elements of the Masses comments.
     */
    private String createAtomsCode(LMInput input, LMData data) {
        LMCommand atomStyle = input.getCommand("atom_style");
        String style = atomStyle == null ? null : atomStyle.getValue();
        // An atom_style value such as "full" is passed as ASE's style; without that command,
        // "atomic" is used.
        style = style == null ? "atomic" : style;

        StringBuilder types = new StringBuilder();
        String[] elements = data.getElements();
        // Maps each 1-based type number to an atomic number and skips null entries: elements
        // {"Cu", null, "O"} gives 1: atomic_numbers["Cu"], 3: atomic_numbers["O"].
        for (int i = 0; elements != null && i < elements.length; i++) {
            if (elements[i] != null) {
                types.append(types.length() > 0 ? ", " : "").append(i + 1)
                        .append(": atomic_numbers[\"").append(elements[i]).append("\"]");
            }
        }

        // Z_of_type is added only when at least one element is known, and the r-prefixed Python
        // string keeps backslashes in the absolute path literal.
        return "import ase.io\nfrom ase.data import atomic_numbers\n\n" + "atoms = ase.io.read(r\""
                + data.getFile().getAbsolutePath() + "\", format=\"lammps-data\", style=\"" + style + "\""
                + (types.length() > 0 ? ",\n                   Z_of_type={" + types + "}" : "") + ")\n";
    }

    /**
     * Stops the Jupyter server with its child processes.
     */
    public synchronized void stop() {
        // Because the method is synchronized and clears the field first, a second call, from the
        // hook or from the UI, returns at once.
        Process process = this.process;
        if (process == null) {
            return;
        }

        this.process = null;
        // Child processes are destroyed first, while the parent still exists to list them, since
        // destroying the parent alone does not reach them.
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();

        // The hook is not removed when stop runs inside the hook itself; removeShutdownHook throws
        // IllegalStateException once shutdown has begun, and that is only printed.
        if (this.shutdownHook != null && Thread.currentThread() != this.shutdownHook) {
            try {
                Runtime.getRuntime().removeShutdownHook(this.shutdownHook);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
