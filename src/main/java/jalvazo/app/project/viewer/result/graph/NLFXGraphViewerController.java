/*
 * Base for result graphs: a subclass supplies the GraphProperty, fills the chart data and reports
 * a calculation ID, and this class builds and restyles a line chart around them. getNode builds
 * the chart lazily. Building reads the property, sets the axes, the legend side and the per-series
 * colours, loads the data once, then makes a repeating Timeline that plays while the chart is in a
 * scene. Each tick reloads only when the chart is shown and the reported ID differs from the
 * stored one. After each reload, styleSeries pairs property entries with chart series by index.
 */
package jalvazo.app.project.viewer.result.graph;

import jalvazo.app.project.NLFXProjectController;

import java.util.List;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.util.Duration;

/**
 * A line chart drawn from a GraphProperty, reloaded when the calculation ID changes.
 */
public abstract class NLFXGraphViewerController {

    /**
     * Seconds between checks of the calculation ID; each check while shown costs one
     * getCalculationID call.
     */
    private static final double CHECK_SECONDS = 2.0;

    protected NLFXProjectController projectController;

    /**
     * Legend position, where null hides the legend. The vertical part picks the top or bottom
     * side; otherwise the horizontal part picks left or right.
     */
    private Pos legend;

    private LineChart<Number, Number> chart;

    private GraphProperty property;

    /**
     * ID at the last load, compared on every tick to decide whether to reload.
     */
    private int calcID;

    /**
     * Made in createChart, then played and stopped as the chart enters and leaves a scene.
     */
    private Timeline timeline;

    protected NLFXGraphViewerController(NLFXProjectController projectController, Pos legend) {
        this.projectController = projectController;
        this.legend = legend;
        this.chart = null;
        this.property = null;
        this.calcID = 0;
        this.timeline = null;
    }

    protected abstract GraphProperty createProperty();

    protected abstract void reloadData(XYChart<Number, Number> xyChart);

    protected abstract int getCalculationID();

    /**
     * The chart, made on the first call.
     */
    public Node getNode() {
        // The abstract methods are first reached here, not from the constructor, so the fields of
        // a subclass are already set when they run.
        if (this.chart == null) {
            this.createChart();
        }

        return this.chart;
    }

    private void createChart() {
        this.property = this.createProperty();
        NumberAxis xAxis = new NumberAxis();
        NumberAxis yAxis = new NumberAxis();
        // Axes fit the data range instead of stretching to zero; values near -500, for example,
        // would otherwise be flattened against the top.
        xAxis.setForceZeroInRange(false);
        yAxis.setForceZeroInRange(false);
        xAxis.setLabel(this.property.getXLabel());
        yAxis.setLabel(this.property.getYLabel());

        // The chart places its legend itself during layout, so the legend is realigned after every
        // layout pass.
        this.chart = new LineChart<>(xAxis, yAxis) {
            @Override
            protected void layoutChildren() {
                super.layoutChildren();
                NLFXGraphViewerController.this.alignLegend(this.getLegend());
            }
        };

        this.chart.setTitle(this.property.getTitle());
        this.chart.setAnimated(false);
        this.chart.setLegendVisible(this.legend != null);
        if (this.legend != null) {
            VPos vpos = this.legend.getVpos();
            HPos hpos = this.legend.getHpos();
            // Example: Pos.TOP_RIGHT gives Side.TOP, and alignLegend then moves the legend right.
            // Pos.CENTER_LEFT gives Side.LEFT. Pos.CENTER gives Side.RIGHT.
            this.chart.setLegendSide(vpos == VPos.TOP ? Side.TOP : vpos == VPos.BOTTOM ? Side.BOTTOM
                    : hpos == HPos.LEFT ? Side.LEFT : Side.RIGHT);
        }

        // CHART_COLOR_n colours the line, the symbols and the legend item of the n-th series.
        StringBuilder style = new StringBuilder();
        List<SeriesProperty> seriesList = this.property.getSeriesList();
        boolean withSymbol = false;
        // Symbols are made for all series when any one series asks for them, and styleSeries then
        // hides the points of the others. With only series 2 coloured red, the style is
        // "CHART_COLOR_2: red;".
        for (int i = 0; i < seriesList.size(); i++) {
            SeriesProperty seriesProperty = seriesList.get(i);
            withSymbol = withSymbol || seriesProperty.isWithSymbol();
            if (seriesProperty.getColor() != null) {
                style.append("CHART_COLOR_").append(i + 1).append(": ").append(seriesProperty.getColor()).append(";");
            }
        }

        this.chart.setStyle(style.toString());
        this.chart.setCreateSymbols(withSymbol);

        // The ID is stored before the first load, so the first tick does not load the same data
        // again.
        this.calcID = this.getCalculationID();
        this.reloadChart();

        this.timeline = new Timeline(new KeyFrame(Duration.seconds(CHECK_SECONDS), event -> this.checkCalculation()));
        this.timeline.setCycleCount(Animation.INDEFINITE);
        // Polling stops once the chart leaves its scene. A chart that is still in a scene but
        // hidden keeps ticking, and isShown skips the work.
        this.chart.sceneProperty().addListener((o, oldScene, newScene) -> {
            if (newScene != null) {
                this.timeline.play();
            } else {
                this.timeline.stop();
            }
        });
    }

    /**
     * Puts the legend at the left or right end of a top or bottom side.
     */
    private void alignLegend(Node legendNode) {
        // Acts only on a top or bottom legend; the chart places a left or right legend by itself.
        if (legendNode == null || this.legend == null || !this.chart.getLegendSide().isHorizontal()) {
            return;
        }

        // a shift, not a relocation, so that no layout is requested while laying out
        double x = legendNode.getLayoutX();
        HPos hpos = this.legend.getHpos();
        if (hpos == HPos.LEFT) {
            x = this.chart.snappedLeftInset();
        } else if (hpos == HPos.RIGHT) {
            // Example: a width of 600, a right inset of 10 and a legend 120 wide give x = 470.
            x = this.chart.getWidth() - this.chart.snappedRightInset() - legendNode.getLayoutBounds().getWidth();
        }

        // The translate is set, not added, so repeated layout passes do not add up shifts.
        legendNode.setTranslateX(x - legendNode.getLayoutX());
    }

    private boolean isShown() {
        Scene scene = this.chart.getScene();
        if (scene == null || scene.getWindow() == null || !scene.getWindow().isShowing()) {
            return false;
        }

        // Walks up to the root, and any hidden ancestor counts as not shown.
        for (Node node = this.chart; node != null; node = node.getParent()) {
            if (!node.isVisible()) {
                return false;
            }
        }

        return true;
    }

    private void checkCalculation() {
        // While hidden, nothing is checked, so a changed ID is picked up on the first tick after
        // the chart shows again.
        if (!this.isShown()) {
            return;
        }

        int calcID = this.getCalculationID();
        if (calcID != this.calcID) {
            System.out.println("[Graph] calculation " + this.calcID + " -> " + calcID + ", reloading.");
            this.calcID = calcID;
            this.reloadChart();
        }
    }

    private void reloadChart() {
        this.reloadData(this.chart);
        this.styleSeries();
        // the points may come later on the FX thread; their symbols are styled after them
        Platform.runLater(() -> this.styleSeries());
    }

    private void styleSeries() {
        List<SeriesProperty> seriesList = this.property.getSeriesList();
        List<XYChart.Series<Number, Number>> chartSeries = this.chart.getData();
        // Pairs entries by index up to the shorter list, so extra chart series keep the default
        // style and extra property entries are ignored.
        for (int i = 0; i < seriesList.size() && i < chartSeries.size(); i++) {
            SeriesProperty seriesProperty = seriesList.get(i);
            XYChart.Series<Number, Number> series = chartSeries.get(i);
            series.setName(seriesProperty.getName());

            StringBuilder style = new StringBuilder();
            if (seriesProperty.getColor() != null) {
                style.append("-fx-stroke: ").append(seriesProperty.getColor()).append(";");
            }

            // The width is always written, so the default 1.0 gives "-fx-stroke-width: 1.0px;". A
            // dash is written only when positive, so 5.0 gives "-fx-stroke-dash-array: 5.0;".
            style.append("-fx-stroke-width: ").append(seriesProperty.getWidth()).append("px;");
            if (seriesProperty.getDash() > 0.0) {
                style.append("-fx-stroke-dash-array: ").append(seriesProperty.getDash()).append(";");
            }

            // The series node can be missing before the chart adds it, which is why reloadChart
            // styles a second time later.
            if (series.getNode() != null) {
                series.getNode().setStyle(style.toString());
            }

            for (XYChart.Data<Number, Number> data : series.getData()) {
                if (data.getNode() != null) {
                    data.getNode().setVisible(seriesProperty.isWithSymbol());
                }
            }
        }
    }
}
