/*
 * Draws HMC simulation results as JavaFX line charts, leaving subclasses to pick the data source,
 * labels and per-step values. Each chart build or reload first re-fetches the project data through
 * the factory chosen in the constructor, reloads it and caches the extracted data object. On
 * reload the chart is cleared, a subclass hook may stop the redraw, and the step indices are
 * thinned and evaluated in parallel. The parallel pass runs inside Platform.runLater, while the
 * empty series are added to the chart at once and filled when that task runs. In dual mode two
 * series are drawn, the first red and the second blue.
 */
package jalvazo.app.project.viewer.result.slhmc.graph;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.app.project.viewer.result.graph.GraphProperty;
import jalvazo.app.project.viewer.result.graph.NLFXGraphViewerController;
import jalvazo.app.project.viewer.result.graph.SeriesProperty;
import jalvazo.com.env.Environments;
import jalvazo.com.parallel.Parallel;
import jalvazo.com.parallel.SimpleParallel;
import jalvazo.project.property.slhmc.HMCAbstractData;
import jalvazo.project.property.slhmc.HMCProjectAbstractData;
import jalvazo.project.property.slhmc.HMCProjectAbstractDataFactory;
import jalvazo.project.property.slhmc.HMCProjectProperty;
import jalvazo.project.property.slhmc.HMCProjectStatus;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.chart.XYChart;

public abstract class HMCFXGraphViewerController<D extends HMCAbstractData, PD extends HMCProjectAbstractData> extends NLFXGraphViewerController {

    /**
     * One CPU is left free for other work, but there is always at least one thread: 8 CPUs give 7
     * threads, 1 CPU gives 1.
     */
    private static final int NUM_LOADING_THREADS = Math.max(1, Environments.getMaxCPUs() - 1);

    /**
     * Target number of plotted points per series; reloadData derives the step stride from it.
     */
    private static final int NUM_SHOWING_STEPS = 2500;

    /**
     * Last data extracted by createData; it keeps its previous value when the factory or project
     * data is null.
     */
    private D data;

    /**
     * When true, a second series is built and drawn from getSeriesValue with seriesFlag false.
     */
    private boolean dualMode;

    /**
     * Used only in single mode; in dual mode the series colours are fixed to red and blue.
     */
    private String seriesColor;

    private boolean seriesSymbol;

    private double seriesWidth;

    private HMCProjectStatus projectStatus;

    /**
     * Obtained once in the constructor through the subclass override of getProjectDataFactory, so
     * that override runs before any subclass field is initialised.
     */
    private HMCProjectAbstractDataFactory<PD> projectDataFactory;

    protected HMCFXGraphViewerController(NLFXProjectController projectController, HMCProjectProperty projectProperty,
            boolean dualMode) {
        // A position is passed to the base class only in dual mode; single mode passes null.
        super(projectController, dualMode ? Pos.BOTTOM_RIGHT : null);

        if (projectProperty == null) {
            throw new IllegalArgumentException("projectProperty is null.");
        }

        this.dualMode = dualMode;
        this.seriesColor = "navy";
        this.seriesSymbol = false;
        this.seriesWidth = 1.0;

        // The status is captured once here and read later by getCalculationID.
        this.projectStatus = projectProperty.getStatus();
        this.projectDataFactory = this.getProjectDataFactory(projectProperty);
    }

    protected final void setSeriesColor(String seriesColor) {
        // A null or blank colour is ignored, so the current value (initially navy) stays in
        // effect.
        seriesColor = seriesColor == null ? null : seriesColor.trim();
        if (seriesColor != null && !seriesColor.isEmpty()) {
            this.seriesColor = seriesColor;
        }
    }

    protected final void setSeriesSymbol(boolean seriesSymbol) {
        this.seriesSymbol = seriesSymbol;
    }

    protected final void setSeriesWidth(double seriesWidth) {
        // Zero or negative widths are ignored and the previous width (initially 1.0) is kept.
        if (seriesWidth > 0.0) {
            this.seriesWidth = seriesWidth;
        }
    }

    protected abstract HMCProjectAbstractDataFactory<PD> getProjectDataFactory(HMCProjectProperty projectProperty);

    @Override
    protected final int getCalculationID() {
        // The count is raised by one while a calculation runs: a count of 3 gives 3 when idle and
        // 4 while calculating.
        if (this.projectStatus == null) {
            return 0;
        }

        int calcID = this.projectStatus.getCalculationCount();
        if (this.projectStatus.isCalculating()) {
            calcID++;
        }

        return calcID;
    }

    /**
     * Re-reads the project data before every chart build or reload so the chart reflects the
     * latest results.
     */
    private void createData() {
        PD projectData = null;
        if (this.projectDataFactory != null) {
            projectData = this.projectDataFactory.getProjectData();
        }

        if (projectData == null) {
            return;
        }

        projectData.reload();
        this.data = this.getData(projectData);
    }

    protected abstract D getData(PD projectData);

    @Override
    protected final GraphProperty createProperty() {
        // Data is refreshed here too, so the cached data is current once the property is built.
        this.createData();

        GraphProperty property = new GraphProperty();

        property.setTitle(this.getGraphTitle());
        property.setXLabel("# Steps of " + this.getStepsName());
        property.setYLabel(this.getGraphLabel());

        SeriesProperty seriesProperty1 = new SeriesProperty();
        seriesProperty1.setName(this.getSeriesName(true));
        // In dual mode the configured colour is overridden so the two series are told apart by red
        // and blue.
        seriesProperty1.setColor(this.dualMode ? "red" : this.seriesColor);
        seriesProperty1.setDash(0);
        seriesProperty1.setWithSymbol(this.seriesSymbol);
        seriesProperty1.setWidth(this.seriesWidth);
        property.addSeries(seriesProperty1);

        if (this.dualMode) {
            SeriesProperty seriesProperty2 = new SeriesProperty();
            seriesProperty2.setName(this.getSeriesName(false));
            seriesProperty2.setColor("blue");
            seriesProperty2.setDash(0);
            seriesProperty2.setWithSymbol(this.seriesSymbol);
            seriesProperty2.setWidth(this.seriesWidth);
            property.addSeries(seriesProperty2);
        }

        return property;
    }

    protected abstract String getGraphTitle();

    protected abstract String getGraphLabel();

    protected abstract String getStepsName();

    protected abstract String getSeriesName(boolean seriesFlag);

    @Override
    protected final void reloadData(XYChart<Number, Number> xyChart) {
        if (xyChart == null) {
            return;
        }

        // The chart is cleared after the data refresh and before the hook, so a hook returning
        // false leaves an empty chart.
        this.createData();
        xyChart.getData().clear();

        if (!this.beforeOnReloadData()) {
            return;
        }

        if (this.data != null) {
            this.reloadData(xyChart, this.data);
        }
    }

    /**
     * Hook run before drawing; returning false skips drawing for this reload.
     */
    protected boolean beforeOnReloadData() {
        return true;
    }

    private void reloadData(XYChart<Number, Number> xyChart, D data) {
        if (data == null) {
            return;
        }

        // A step count of zero or less draws nothing, not even empty series.
        int numSteps = this.getNumOfSteps(data);
        if (numSteps < 1) {
            return;
        }

        // Added to each step index to form the x value, so the plotted axis can start at 0 or 1.
        int offsetStep = this.getOffsetOfStep();

        // thin out the steps so that about NUM_SHOWING_STEPS points are plotted
        int delSteps = Math.max(1, (int) (Math.rint((double) numSteps / NUM_SHOWING_STEPS) + 0.1));

        // The stride is numSteps/2500 rounded to the nearest integer and at least 1: 10000 steps
        // give 4, 6300 steps give 3 (about 2100 points), and 1000 steps round to 0 and are raised
        // to 1.
        XYChart.Series<Number, Number> series1 = new XYChart.Series<Number, Number>();
        XYChart.Series<Number, Number> series2 = this.dualMode ? new XYChart.Series<Number, Number>() : null;

        // The series are created empty here and added to the chart at the end of this method; the
        // points are added when this task runs on the JavaFX thread.
        Platform.runLater(() -> {
            List<Integer> iStepList = new ArrayList<>();
            for (int iStep = 0; iStep < numSteps; iStep += delSteps) {
                iStepList.add(iStep);
            }

            Integer[] iSteps = iStepList.toArray(new Integer[iStepList.size()]);

            List<XYChart.Data<Number, Number>> dataList1 = series1 == null ? null : new ArrayList<>();
            List<XYChart.Data<Number, Number>> dataList2 = series2 == null ? null : new ArrayList<>();

            // Steps are evaluated concurrently, so points reach the lists in any order; the
            // synchronized blocks guard the shared lists and the sort below restores x order.
            Parallel<Integer, Object> parallel = new SimpleParallel<>(iSteps);
            parallel.setNumThreads(NUM_LOADING_THREADS);
            parallel.forEach(iStep -> {
                if (dataList1 != null) {
                    Double value = this.getSeriesValue(data, iStep, true);
                    // A null value drops the point for that step, leaving a gap in the series.
                    if (value != null) {
                        XYChart.Data<Number, Number> data1 = new XYChart.Data<Number, Number>(iStep + offsetStep, value);
                        synchronized (dataList1) {
                            dataList1.add(data1);
                        }
                    }
                }

                if (dataList2 != null) {
                    Double value = this.getSeriesValue(data, iStep, false);
                    if (value != null) {
                        XYChart.Data<Number, Number> data2 = new XYChart.Data<Number, Number>(iStep + offsetStep, value);
                        synchronized (dataList2) {
                            dataList2.add(data2);
                        }
                    }
                }

                return null;
            });

            if (series1 != null && dataList1 != null) {
                this.sortDataList(dataList1);
                series1.getData().addAll(dataList1);
            }

            if (series2 != null && dataList2 != null) {
                this.sortDataList(dataList2);
                series2.getData().addAll(dataList2);
            }
        });

        if (series1 != null) {
            xyChart.getData().add(series1);
        }

        if (series2 != null) {
            xyChart.getData().add(series2);
        }
    }

    protected abstract int getNumOfSteps(D data);

    protected abstract int getOffsetOfStep();

    protected abstract Double getSeriesValue(D data, int iStep, boolean seriesFlag);

    /**
     * Orders points by x as ints, ascending, with null points or null x values placed last; lists
     * of 0 or 1 element are left as they are.
     */
    private void sortDataList(List<XYChart.Data<Number, Number>> dataList) {
        if (dataList == null || dataList.size() < 2) {
            return;
        }

        dataList.sort((data1, data2) -> {
            Number x1 = data1 == null ? null : data1.getXValue();
            Number x2 = data2 == null ? null : data2.getXValue();

            if (x1 == null && x2 == null) {
                return 0;
            } else if (x1 == null) {
                return 1;
            } else if (x2 == null) {
                return -1;
            }

            int d1 = x1.intValue();
            int d2 = x2.intValue();

            if (d1 < d2) {
                return -1;
            } else if (d1 > d2) {
                return 1;
            } else {
                return 0;
            }
        });
    }
}
