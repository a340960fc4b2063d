package jalvazo.app.project.viewer.result.graph;

import jalvazo.app.project.NLFXProjectController;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

/**
 * A line chart drawn from a GraphProperty, reloaded when the calculation ID changes.
 */
public abstract class NLFXGraphViewerController {

    protected NLFXProjectController projectController;

    private Pos legend;

    private LineChart<Number, Number> chart;

    protected NLFXGraphViewerController(NLFXProjectController projectController, Pos legend) {
        this.projectController = projectController;
        this.legend = legend;
        this.chart = null;
    }

    protected abstract GraphProperty createProperty();

    protected abstract void reloadData(XYChart<Number, Number> xyChart);

    protected abstract int getCalculationID();

    /**
     * The chart, made on the first call.
     */
    public Node getNode() {
        if (this.chart == null) {
            GraphProperty property = this.createProperty();
            NumberAxis xAxis = new NumberAxis();
            NumberAxis yAxis = new NumberAxis();
            xAxis.setLabel(property.getXLabel());
            yAxis.setLabel(property.getYLabel());
            this.chart = new LineChart<>(xAxis, yAxis);
            this.chart.setTitle(property.getTitle());
            this.chart.setLegendVisible(this.legend != null);
            this.reloadData(this.chart);
        }

        return this.chart;
    }
}
