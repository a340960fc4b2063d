/*
 * Plots first-principles molecular dynamics data as a single series, taking the FPMD factory and
 * data from the project property, with x starting at step 0 and the subclass supplying one double
 * value per step.
 */
package jalvazo.app.project.viewer.result.slhmc.graph.fpmd;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.app.project.viewer.result.slhmc.graph.HMCFXGraphViewerController;
import jalvazo.project.property.slhmc.HMCProjectAbstractDataFactory;
import jalvazo.project.property.slhmc.HMCProjectProperty;
import jalvazo.project.property.slhmc.fpmd.HMCFpmdData;
import jalvazo.project.property.slhmc.fpmd.HMCProjectFpmd;

public abstract class HMCFXFpmdViewerController extends HMCFXGraphViewerController<HMCFpmdData, HMCProjectFpmd> {

    protected HMCFXFpmdViewerController(NLFXProjectController projectController, HMCProjectProperty projectProperty) {
        super(projectController, projectProperty, false);
    }

    @Override
    protected final HMCProjectAbstractDataFactory<HMCProjectFpmd> getProjectDataFactory(HMCProjectProperty projectProperty) {
        // A null property yields a null factory, in which case the base class never loads any
        // data.
        return projectProperty == null ? null : projectProperty.getFpmdFactory();
    }

    @Override
    protected final HMCFpmdData getData(HMCProjectFpmd projectData) {
        return projectData == null ? null : projectData.getFpmdData();
    }

    @Override
    protected final String getGraphTitle() {
        return "First Principles Molecular Dynamics";
    }

    @Override
    protected final String getStepsName() {
        return "DFT";
    }

    @Override
    protected final String getSeriesName(boolean seriesFlag) {
        // The flag is ignored because this controller is always built with dual mode off.
        return this.getSeriesName();
    }

    protected abstract String getSeriesName();

    @Override
    protected final int getNumOfSteps(HMCFpmdData data) {
        return data == null ? 0 : data.numPoints();
    }

    @Override
    protected final int getOffsetOfStep() {
        // With no offset, the first step is plotted at x = 0.
        return 0;
    }

    @Override
    protected final Double getSeriesValue(HMCFpmdData data, int iStep, boolean seriesFlag) {
        // The subclass returns a primitive double, which is boxed here and so never null, meaning
        // no step is skipped.
        return this.getSeriesValue(data, iStep);
    }

    protected abstract double getSeriesValue(HMCFpmdData data, int iStep);
}
