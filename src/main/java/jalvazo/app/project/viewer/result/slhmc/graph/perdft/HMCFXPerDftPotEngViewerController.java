/*
 * Plots the potential energy per DFT step in dual mode, with the DFT series first and the NNP
 * series second.
 */
package jalvazo.app.project.viewer.result.slhmc.graph.perdft;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.project.property.slhmc.HMCProjectProperty;
import jalvazo.project.property.slhmc.perdft.HMCPerDftData;

public final class HMCFXPerDftPotEngViewerController extends HMCFXPerDftViewerController {

    protected HMCFXPerDftPotEngViewerController(NLFXProjectController projectController,
            HMCProjectProperty projectProperty) {

        super(projectController, projectProperty, true);
    }

    @Override
    protected String getGraphLabel() {
        return "Potential energy / eV";
    }

    @Override
    protected String getSeriesName(boolean seriesFlag) {
        // The first series (flag true) is the DFT one, which the base class colours red; the NNP
        // one is blue.
        return seriesFlag ? "DFT" : "NNP";
    }

    @Override
    protected Double getSeriesValue(HMCPerDftData data, int iStep, boolean seriesFlag) {
        if (data == null) {
            return null;
        }

        double potEnergy;

        if (seriesFlag) {
            // A DFT energy too close to zero counts as missing, so that step is left out of the
            // DFT series only.
            Double potEnergyObj = this.getDftEnergy(data, iStep);
            if (potEnergyObj != null) {
                potEnergy = potEnergyObj;
            } else {
                return null;
            }
        } else {
            // The NNP series has no such check and gets a point for every step.
            potEnergy = data.getNnpEnergy(iStep);
        }

        return potEnergy;
    }
}
