/*
 * Supplies the kinetic-energy axis label, legend name and per-step value to the
 * HMCFXFpmdViewerController base. Null data gives 0.0 for any step.
 */
package jalvazo.app.project.viewer.result.slhmc.graph.fpmd;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.project.property.slhmc.HMCProjectProperty;
import jalvazo.project.property.slhmc.fpmd.HMCFpmdData;

/**
 * Kinetic energy per FPMD step.
 */
public final class HMCFXFpmdKinEngViewerController extends HMCFXFpmdViewerController {

    /**
     * The class is final and the constructor protected, so only code in this package, such as
     * HMCFXFpmdViewerFactory, can create it.
     */
    protected HMCFXFpmdKinEngViewerController(NLFXProjectController projectController, HMCProjectProperty projectProperty) {
        super(projectController, projectProperty);
    }

    @Override
    protected String getGraphLabel() {
        return "Kinetic energy / eV";
    }

    @Override
    protected String getSeriesName() {
        return "Kinetic energy";
    }

    @Override
    protected double getSeriesValue(HMCFpmdData data, int iStep) {
        return data == null ? 0.0 : data.getKinetic(iStep);
    }
}
