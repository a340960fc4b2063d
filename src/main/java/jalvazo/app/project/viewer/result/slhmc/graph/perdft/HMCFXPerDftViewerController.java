/*
 * Binds the HMC graph base to the per-DFT data: the factory and data come from the project
 * property, the axis is labelled with DFT steps, and x values start at 1. Concrete subclasses add
 * only the label, series names and value extraction, and can use the shared test for a missing DFT
 * energy.
 */
package jalvazo.app.project.viewer.result.slhmc.graph.perdft;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.app.project.viewer.result.slhmc.graph.HMCFXGraphViewerController;
import jalvazo.project.property.slhmc.HMCProjectAbstractDataFactory;
import jalvazo.project.property.slhmc.HMCProjectProperty;
import jalvazo.project.property.slhmc.perdft.HMCPerDftData;
import jalvazo.project.property.slhmc.perdft.HMCProjectPerDft;

public abstract class HMCFXPerDftViewerController extends HMCFXGraphViewerController<HMCPerDftData, HMCProjectPerDft> {

    /**
     * Values whose magnitude is below this limit count as zero.
     */
    private static final double ENERGY_THR = 1e-12;

    protected HMCFXPerDftViewerController(NLFXProjectController projectController,
            HMCProjectProperty projectProperty, boolean dualMode) {

        super(projectController, projectProperty, dualMode);
    }

    @Override
    protected final HMCProjectAbstractDataFactory<HMCProjectPerDft> getProjectDataFactory(HMCProjectProperty projectProperty) {
        return projectProperty == null ? null : projectProperty.getPerDftFactory();
    }

    @Override
    protected final HMCPerDftData getData(HMCProjectPerDft projectData) {
        return projectData == null ? null : projectData.getPerDftData();
    }

    @Override
    protected final String getGraphTitle() {
        return "Hybrid Monte Carlo";
    }

    @Override
    protected final String getStepsName() {
        return "DFT";
    }

    @Override
    protected final int getNumOfSteps(HMCPerDftData data) {
        return data == null ? 0 : data.numPoints();
    }

    @Override
    protected final int getOffsetOfStep() {
        // Shifts x by one, so step index 0 is plotted at x = 1.
        return 1;
    }

    // a DFT energy of (almost) zero is treated as not available
    protected final Double getDftEnergy(HMCPerDftData data, int iStep) {
        // Null data also reads as 0.0 and so returns null; for example 3e-13 gives null, while
        // -0.5 gives -0.5.
        double value = data == null ? 0.0 : data.getDftEnergy(iStep);
        return Math.abs(value) < ENERGY_THR ? null : Double.valueOf(value);
    }
}
