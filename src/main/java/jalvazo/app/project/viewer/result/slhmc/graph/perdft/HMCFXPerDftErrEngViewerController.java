/*
 * Plots the DFT minus NNP energy difference per atom, scaled by 1000 to match the meV label, and
 * draws nothing while the run info reports no atoms.
 */
package jalvazo.app.project.viewer.result.slhmc.graph.perdft;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.project.property.slhmc.HMCProjectProperty;
import jalvazo.project.property.slhmc.HMCProjectRuninfo;
import jalvazo.project.property.slhmc.perdft.HMCPerDftData;

public final class HMCFXPerDftErrEngViewerController extends HMCFXPerDftViewerController {

    /**
     * Refreshed before every redraw from the run info, then read by each parallel getSeriesValue
     * call.
     */
    private int numAtoms;

    private HMCProjectRuninfo projectRuninfo;

    protected HMCFXPerDftErrEngViewerController(NLFXProjectController projectController,
            HMCProjectProperty projectProperty) {

        super(projectController, projectProperty, false);
        this.numAtoms = 0;
        // The base constructor has already rejected a null projectProperty, so this call cannot
        // meet one.
        this.projectRuninfo = projectProperty.getRuninfo();
    }

    @Override
    protected boolean beforeOnReloadData() {
        this.numAtoms = this.projectRuninfo == null ? 0 : this.projectRuninfo.getNumAtoms();
        // Returning false when the atom count is 0 or unknown leaves the chart cleared and empty.
        return this.numAtoms > 0;
    }

    @Override
    protected String getGraphLabel() {
        return "E(DFT) - E(NNP) / (meV/atom)";
    }

    @Override
    protected String getSeriesName(boolean seriesFlag) {
        return "E(DFT) - E(NNP)";
    }

    @Override
    protected Double getSeriesValue(HMCPerDftData data, int iStep, boolean seriesFlag) {
        Double dftEnergy = this.getDftEnergy(data, iStep);
        if (dftEnergy == null) {
            return null;
        }

        double numAtoms = this.numAtoms > 0 ? this.numAtoms : 1.0;
        // For example, DFT -100.5 and NNP -100.6 with 64 atoms give 1000 * 0.1 / 64 = 1.5625;
        // steps with no DFT energy are skipped.
        return data == null ? null : (1000.0 * (dftEnergy - data.getNnpEnergy(iStep)) / numAtoms);
    }
}
