/*
 * Plots the volume per DFT step as one series.
 */
package jalvazo.app.project.viewer.result.slhmc.graph.perdft;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.project.property.slhmc.HMCProjectProperty;
import jalvazo.project.property.slhmc.perdft.HMCPerDftData;

public final class HMCFXPerDftVolumeViewerController extends HMCFXPerDftViewerController {

    protected HMCFXPerDftVolumeViewerController(NLFXProjectController projectController,
            HMCProjectProperty projectProperty) {

        super(projectController, projectProperty, false);
    }

    @Override
    protected String getGraphLabel() {
        return "Volume / Angstrom^3";
    }

    @Override
    protected String getSeriesName(boolean seriesFlag) {
        return "Volume";
    }

    @Override
    protected Double getSeriesValue(HMCPerDftData data, int iStep, boolean seriesFlag) {
        // Null data gives null, which drops the point; otherwise the value is boxed for the base
        // class.
        return data == null ? null : data.getVolume(iStep);
    }
}
