/*
 * Maps columns 0 to 6 of each perdft row to named getters in the file's column order, so the
 * getter indexes must match that order. A step past the last row or a short row reads as 0.0.
 */
package jalvazo.project.property.slhmc.perdft;

import jalvazo.project.property.slhmc.HMCAbstractData;

import java.util.List;

/**
 * slhmc.perdft, one line per DFT step: dft_energy nnp_energy kinetic barostat temperature volume
 * density.
 */
public class HMCPerDftData extends HMCAbstractData {

    protected HMCPerDftData(List<String> lines) {
        super(lines);
    }

    public double getDftEnergy(int iStep) {
        return this.getValue(iStep, 0);
    }

    public double getNnpEnergy(int iStep) {
        return this.getValue(iStep, 1);
    }

    public double getKinetic(int iStep) {
        return this.getValue(iStep, 2);
    }

    public double getBarostat(int iStep) {
        return this.getValue(iStep, 3);
    }

    public double getTemperature(int iStep) {
        return this.getValue(iStep, 4);
    }

    public double getVolume(int iStep) {
        return this.getValue(iStep, 5);
    }

    public double getDensity(int iStep) {
        return this.getValue(iStep, 6);
    }
}
