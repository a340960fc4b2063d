package jalvazo.app.project;

import jalvazo.project.property.slhmc.HMCProjectProperty;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * The view of an SLHMC project: a list of graphs and the chosen one.
 */
public class NLFXHMCProjectView {

    private BorderPane pane;

    protected NLFXHMCProjectView(NLFXProjectController projectController, HMCProjectProperty projectProperty) {
        this.pane = new BorderPane();
    }

    public Node getNode() {
        return this.pane;
    }
}
