/*
 * Plots the temperature per DFT step as one series.
 */
package jalvazo.app.project.viewer.result.slhmc.graph.perdft;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.project.property.slhmc.HMCProjectProperty;
import jalvazo.project.property.slhmc.perdft.HMCPerDftData;

public final class HMCFXPerDftTempViewerController extends HMCFXPerDftViewerController {

    protected HMCFXPerDftTempViewerController(NLFXProjectController projectController,
            HMCProjectProperty projectProperty) {

        super(projectController, projectProperty, false);
    }

    @Override
    protected String getGraphLabel() {
        return "Temperature / K";
    }

    @Override
    protected String getSeriesName(boolean seriesFlag) {
        return "Temperature";
    }

    @Override
    protected Double getSeriesValue(HMCPerDftData data, int iStep, boolean seriesFlag) {
        // Null data gives null, which drops the point; otherwise the value is boxed for the base
        // class.
        return data == null ? null : data.getTemperature(iStep);
    }
}
