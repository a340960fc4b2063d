package jalvazo.app;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;

/**
 * A part of the window loaded from an FXML file that sits next to the subclass, with the given
 * controller.
 */
public abstract class NLFXAppComponent<C> {

    protected C controller;

    protected Object node;

    protected NLFXAppComponent(String fxml, C controller) throws IOException {
        if (fxml == null) {
            throw new IllegalArgumentException("fxml is null.");
        }

        if (controller == null) {
            throw new IllegalArgumentException("controller is null.");
        }

        URL url = this.getClass().getResource(fxml);
        if (url == null) {
            throw new IOException("no such FXML: " + fxml);
        }

        FXMLLoader loader = new FXMLLoader(url);
        loader.setController(controller);
        this.node = loader.load();
        this.controller = controller;
    }
}
