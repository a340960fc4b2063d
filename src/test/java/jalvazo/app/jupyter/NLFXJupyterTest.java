/*
 * Checks the Jupyter pane of the main window in two ways. The first test points the
 * command_jupyter property at a shell script that runs Python's http.server on a free loopback
 * port. It waits for the pane's browser to load that URL, then checks that stop() ends both the
 * script and its Python child. The second test blanks the command, opens a project folder holding
 * a LAMMPS input and data file, and checks the Python line that showAtomsCode puts on the system
 * clipboard. Both tests change the shared NLProperties and put the old command back in finally.
 */
package jalvazo.app.jupyter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.app.NLFXMainController;
import jalvazo.com.env.Environments;
import jalvazo.com.env.NLProperties;
import jalvazo.com.jupyter.JupyterMode;
import jalvazo.test.FXTestSupport;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.input.Clipboard;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NLFXJupyterTest {

    /**
     * JUnit gives each test method a fresh folder, which holds either the server script or the
     * project files.
     */
    @TempDir
    Path dir;

    @Test
    void localServerUrlIsLoadedAndStopEndsTheServer() throws Exception {
        int port;
        // Port 0 lets the system pick a free loopback port; the socket is closed at once so that
        // the script's server can bind the same port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }

        // Ignores --no-browser; python runs as a child of sh, so stop() must end the children too.
        Path script = this.dir.resolve("server.sh");
        // The -u flag keeps Python's output unbuffered.
        Files.writeString(script, "#!/bin/sh\npython3 -u -m http.server --bind 127.0.0.1 " + port + "\n");
        // The script has to be executable, because the property holds its path as the command to
        // run.
        script.toFile().setExecutable(true);

        NLProperties prop = Environments.getProp();
        String old = prop.getProperty("command_jupyter");
        prop.setProperty("command_jupyter", script.toString());
        try {
            // The test expects that building the pane in LOCAL mode starts the command and loads
            // its URL into the pane's browser.
            NLFXJupyter jupyter = FXTestSupport.onFX(() -> new NLFXJupyter(new NLFXMainController(new Stage()),
                    JupyterMode.LOCAL));

            String url = "http://127.0.0.1:" + port + "/";
            String location = null;
            // Polls at most 200 times at 100 ms, so about 20 seconds, reading the browser location
            // on the FX thread each time.
            for (int i = 0; i < 200 && !url.equals(location); i++) {
                Thread.sleep(100);
                location = FXTestSupport.onFX(() -> jupyter.getWebBrowser().getLocation());
            }
            assertEquals(url, location);

            // Matches on both the script name and the Python module name, so the sh process and
            // its Python child are both kept and later checked.
            List<ProcessHandle> server = ProcessHandle.current().descendants()
                    .filter(p -> p.info().commandLine().orElse("").matches(".*(server\\.sh|http\\.server).*"))
                    .collect(Collectors.toList());
            assertFalse(server.isEmpty());

            FXTestSupport.runFX(jupyter::stop);
            // Waits up to 100 × 100 ms for every matched process to end.
            for (int i = 0; i < 100 && server.stream().anyMatch(ProcessHandle::isAlive); i++) {
                Thread.sleep(100);
            }
            assertFalse(server.stream().anyMatch(ProcessHandle::isAlive));
        } finally {
            prop.setProperty("command_jupyter", old);
        }
    }

    @Test
    void atomsCodeReadsTheDataFileOfTheSelectedProject() throws Exception {
        Path data = this.dir.resolve("atoms.data");
        // Written as a header line, a blank line and the atom and atom type counts.
        Files.writeString(data, "x\n\n1 atoms\n1 atom types\n");
        // The relative read_data name must resolve to atoms.data in the opened project folder.
        Files.writeString(this.dir.resolve("lammps.inp"), "read_data atoms.data\n");

        NLProperties prop = Environments.getProp();
        String old = prop.getProperty("command_jupyter");
        prop.setProperty("command_jupyter", "");
        try {
            // Opening the project, building the pane and reading the clipboard all happen in one
            // FX-thread call.
            String code = FXTestSupport.onFX(() -> {
                NLFXMainController mainController = new NLFXMainController(new Stage());
                mainController.getTabs().openProject(this.dir.toFile());
                new NLFXJupyter(mainController, JupyterMode.LOCAL).showAtomsCode();
                return Clipboard.getSystemClipboard().getString();
            });
            // The data path is expected in absolute form inside a Python raw string, read by ASE
            // with the lammps-data format and atomic style.
            assertTrue(code.contains("ase.io.read(r\"" + data.toFile().getAbsolutePath() + "\", format=\"lammps-data\", style=\"atomic\""));
        } finally {
            prop.setProperty("command_jupyter", old);
        }
    }
}
