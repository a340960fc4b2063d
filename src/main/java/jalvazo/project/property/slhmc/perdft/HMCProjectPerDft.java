/*
 * Ties the perdft file to its parsed rows: null until the first reload, then a fresh parse after
 * each reload.
 */
package jalvazo.project.property.slhmc.perdft;

import jalvazo.project.property.slhmc.HMCProjectAbstractData;

import java.io.File;
import java.util.List;

public class HMCProjectPerDft extends HMCProjectAbstractData {

    private HMCPerDftData perDftData;

    public HMCProjectPerDft(File file) {
        super(file);
        this.perDftData = null;
    }

    @Override
    protected void setLines(List<String> lines) {
        this.perDftData = new HMCPerDftData(lines);
    }

    public HMCPerDftData getPerDftData() {
        return this.perDftData;
    }
}
