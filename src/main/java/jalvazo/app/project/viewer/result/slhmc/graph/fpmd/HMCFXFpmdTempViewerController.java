/*
 * Supplies the temperature axis label, in kelvin, the legend name and the per-step value to the
 * HMCFXFpmdViewerController base. Null data gives 0.0 for any step.
 */
package jalvazo.app.project.viewer.result.slhmc.graph.fpmd;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.project.property.slhmc.HMCProjectProperty;
import jalvazo.project.property.slhmc.fpmd.HMCFpmdData;

/**
 * Temperature per FPMD step.
 */
public final class HMCFXFpmdTempViewerController extends HMCFXFpmdViewerController {

    /**
     * The class is final and the constructor protected, so only this package,
     * HMCFXFpmdViewerFactory included, creates instances.
     */
    protected HMCFXFpmdTempViewerController(NLFXProjectController projectController, HMCProjectProperty projectProperty) {
        super(projectController, projectProperty);
    }

    @Override
    protected String getGraphLabel() {
        return "Temperature / K";
    }

    @Override
    protected String getSeriesName() {
        return "Temperature";
    }

    @Override
    protected double getSeriesValue(HMCFpmdData data, int iStep) {
        return data == null ? 0.0 : data.getTemperature(iStep);
    }
}
