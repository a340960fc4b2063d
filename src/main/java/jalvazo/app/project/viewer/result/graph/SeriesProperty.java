/*
 * Drawing settings for one series, read by NLFXGraphViewerController: legend name, CSS colour,
 * dash, symbols and line width in pixels. The defaults give a solid 1-pixel line in the chart's
 * own colour, without symbols.
 */
package jalvazo.app.project.viewer.result.graph;

/**
 * How one series of a graph is drawn.
 */
public class SeriesProperty {

    private String name = null;

    private String color = null;

    /**
     * Zero or below means a solid line; only positive values write a dash array.
     */
    private double dash = 0.0;

    private boolean withSymbol = false;

    private double width = 1.0;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public double getDash() {
        return this.dash;
    }

    public void setDash(double dash) {
        this.dash = dash;
    }

    public boolean isWithSymbol() {
        return this.withSymbol;
    }

    public void setWithSymbol(boolean withSymbol) {
        this.withSymbol = withSymbol;
    }

    public double getWidth() {
        return this.width;
    }

    public void setWidth(double width) {
        this.width = width;
    }
}
