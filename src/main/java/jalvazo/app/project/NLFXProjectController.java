package jalvazo.app.project;

import jalvazo.app.NLFXMainController;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

/**
 * The body of one project tab.
 */
public class NLFXProjectController {

    private NLFXMainController mainController;

    private File directory;

    private BorderPane pane;

    /**
     * The controller of the project in the folder, or null when it holds no project.
     */
    public static NLFXProjectController open(NLFXMainController mainController, File directory) {
        if (directory == null || !directory.isDirectory()) {
            return null;
        }

        return new NLFXProjectController(mainController, directory);
    }

    protected NLFXProjectController(NLFXMainController mainController, File directory) {
        this.mainController = mainController;
        this.directory = directory;
        this.pane = new BorderPane(new Label(directory.getPath()));
    }

    public Node getNode() {
        return this.pane;
    }
}
