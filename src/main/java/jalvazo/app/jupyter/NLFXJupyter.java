package jalvazo.app.jupyter;

import jalvazo.app.NLFXMainController;
import jalvazo.com.env.Environments;
import jalvazo.com.jupyter.JupyterMode;
import jalvazo.com.webbrowser.WebBrowser;

import java.io.IOException;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * The body of a Jupyter tab.
 */
public class NLFXJupyter {

    private NLFXMainController mainController;

    private JupyterMode jupyterMode;

    private WebBrowser webBrowser;

    private BorderPane pane;

    public NLFXJupyter(NLFXMainController mainController, JupyterMode jupyterMode) throws IOException {
        if (mainController == null) {
            throw new IllegalArgumentException("mainController is null.");
        }

        this.mainController = mainController;
        this.jupyterMode = jupyterMode == null ? JupyterMode.LOCAL : jupyterMode;
        this.webBrowser = new WebBrowser();
        this.pane = new BorderPane(this.webBrowser.getNode());

        if (this.jupyterMode == JupyterMode.MATLANTIS) {
            this.webBrowser.load(Environments.getWebsites().getMatlantisWebsite());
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

    public void showAtomsCode() {
    }

    /**
     * Stops the Jupyter server.
     */
    public void stop() {
    }
}
