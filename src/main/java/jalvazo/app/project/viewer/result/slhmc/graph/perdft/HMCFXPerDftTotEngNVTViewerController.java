/*
 * Plots, in dual mode, kinetic plus potential energy per step, with the potential taken from DFT
 * for the first series and from NNP for the second.
 */
package jalvazo.app.project.viewer.result.slhmc.graph.perdft;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.project.property.slhmc.HMCProjectProperty;
import jalvazo.project.property.slhmc.perdft.HMCPerDftData;

public final class HMCFXPerDftTotEngNVTViewerController extends HMCFXPerDftViewerController {

    protected HMCFXPerDftTotEngNVTViewerController(NLFXProjectController projectController,
            HMCProjectProperty projectProperty) {

        super(projectController, projectProperty, true);
    }

    @Override
    protected String getGraphLabel() {
        return "Kinetic + Potential / eV";
    }

    @Override
    protected String getSeriesName(boolean seriesFlag) {
        return seriesFlag ? "DFT" : "NNP";
    }

    @Override
    protected Double getSeriesValue(HMCPerDftData data, int iStep, boolean seriesFlag) {
        if (data == null) {
            return null;
        }

        double potEnergy;

        if (seriesFlag) {
            // A missing DFT energy drops the whole point from the DFT series, while the NNP series
            // is never skipped.
            Double potEnergyObj = this.getDftEnergy(data, iStep);
            if (potEnergyObj != null) {
                potEnergy = potEnergyObj;
            } else {
                return null;
            }
        } else {
            potEnergy = data.getNnpEnergy(iStep);
        }

        // The same kinetic term is added in both series, so the gap between the curves equals the
        // DFT minus NNP potential difference.
        return data.getKinetic(iStep) + potEnergy;
    }
}
