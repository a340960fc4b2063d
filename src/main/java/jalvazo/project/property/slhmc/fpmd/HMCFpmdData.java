/*
 * Names the first three columns of each parsed fpmd row as potential, kinetic and temperature; a
 * missing step or column reads as 0.
 */
package jalvazo.project.property.slhmc.fpmd;

import jalvazo.project.property.slhmc.HMCAbstractData;

import java.util.List;

/**
 * slhmc.fpmd, one line per step: potential kinetic temperature.
 */
public class HMCFpmdData extends HMCAbstractData {

    protected HMCFpmdData(List<String> lines) {
        super(lines);
    }

    public double getPotential(int iStep) {
        return this.getValue(iStep, 0);
    }

    public double getKinetic(int iStep) {
        return this.getValue(iStep, 1);
    }

    public double getTemperature(int iStep) {
        return this.getValue(iStep, 2);
    }
}
