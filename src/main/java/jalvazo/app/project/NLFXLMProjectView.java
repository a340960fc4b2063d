package jalvazo.app.project;

import jalvazo.project.lammps.LMProject;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

/**
 * The view of a LAMMPS project.
 */
public class NLFXLMProjectView {

    private BorderPane pane;

    protected NLFXLMProjectView(NLFXProjectController projectController, LMProject project) {
        this.pane = new BorderPane(new Label(project.getDirectory().getPath()));
    }

    public Node getNode() {
        return this.pane;
    }
}
