/*
 * Ties the fpmd file to its parsed data, which is null until reload first runs and is replaced by
 * a new parse on each reload.
 */
package jalvazo.project.property.slhmc.fpmd;

import jalvazo.project.property.slhmc.HMCProjectAbstractData;

import java.io.File;
import java.util.List;

public class HMCProjectFpmd extends HMCProjectAbstractData {

    private HMCFpmdData fpmdData;

    public HMCProjectFpmd(File file) {
        super(file);
        this.fpmdData = null;
    }

    @Override
    protected void setLines(List<String> lines) {
        this.fpmdData = new HMCFpmdData(lines);
    }

    public HMCFpmdData getFpmdData() {
        return this.fpmdData;
    }
}
