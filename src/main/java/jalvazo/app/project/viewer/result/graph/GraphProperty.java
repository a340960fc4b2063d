/*
 * Plain holder of a chart's title, axis labels and series styles, filled by a subclass's
 * createProperty and read by NLFXGraphViewerController. Order matters: entry i of the series list
 * styles the i-th series of the chart data.
 */
package jalvazo.app.project.viewer.result.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * The title, the axis labels and the series of a graph.
 */
public class GraphProperty {

    private String title = null;

    private String xLabel = null;

    private String yLabel = null;

    private List<SeriesProperty> seriesList = new ArrayList<>();

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getXLabel() {
        return this.xLabel;
    }

    public void setXLabel(String xLabel) {
        this.xLabel = xLabel;
    }

    public String getYLabel() {
        return this.yLabel;
    }

    public void setYLabel(String yLabel) {
        this.yLabel = yLabel;
    }

    /**
     * A null argument is ignored, so callers can read every entry without null checks.
     */
    public void addSeries(SeriesProperty seriesProperty) {
        if (seriesProperty != null) {
            this.seriesList.add(seriesProperty);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it reach the graph.
     */
    public List<SeriesProperty> getSeriesList() {
        return this.seriesList;
    }
}
