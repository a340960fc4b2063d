/*
 * Shows an SLHMC project with a list of graph names on the left and the selected graph in the
 * centre. The names come from the per-DFT and FPMD viewer factories. Each selection builds a new
 * viewer: the per-DFT factory is asked first, then the FPMD one.
 */
package jalvazo.app.project;

import jalvazo.app.project.viewer.result.graph.NLFXGraphViewerController;
import jalvazo.app.project.viewer.result.slhmc.graph.fpmd.HMCFXFpmdViewerFactory;
import jalvazo.app.project.viewer.result.slhmc.graph.perdft.HMCFXPerDftViewerFactory;
import jalvazo.project.property.slhmc.HMCProjectProperty;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;

/**
 * The view of an SLHMC project: a list of graphs and the chosen one.
 */
public class NLFXHMCProjectView {

    private static final double LIST_WIDTH = 200.0;

    private NLFXProjectController projectController;

    private HMCProjectProperty projectProperty;

    private BorderPane pane;

    protected NLFXHMCProjectView(NLFXProjectController projectController, HMCProjectProperty projectProperty) {
        if (projectProperty == null) {
            throw new IllegalArgumentException("projectProperty is null.");
        }

        this.projectController = projectController;
        this.projectProperty = projectProperty;
        this.pane = new BorderPane();

        ListView<String> listView = new ListView<>();
        // Per-DFT names come first in the list, followed by FPMD names.
        listView.getItems().addAll(HMCFXPerDftViewerFactory.NAMES);
        listView.getItems().addAll(HMCFXFpmdViewerFactory.NAMES);
        listView.setPrefWidth(LIST_WIDTH);
        // The listener is added before selectFirst, so the first graph is shown as soon as the
        // view is built.
        listView.getSelectionModel().selectedItemProperty().addListener((o, oldName, name) -> this.showGraph(name));
        this.pane.setLeft(listView);
        listView.getSelectionModel().selectFirst();
    }

    private void showGraph(String name) {
        if (name == null) {
            return;
        }

        // A null from the per-DFT factory means it does not know the name, so the FPMD factory is
        // tried; a name neither factory knows leaves the centre empty.
        NLFXGraphViewerController graph = HMCFXPerDftViewerFactory.create(name, this.projectController, this.projectProperty);
        if (graph == null) {
            graph = HMCFXFpmdViewerFactory.create(name, this.projectController, this.projectProperty);
        }

        this.pane.setCenter(graph == null ? null : graph.getNode());
    }

    public Node getNode() {
        return this.pane;
    }
}
