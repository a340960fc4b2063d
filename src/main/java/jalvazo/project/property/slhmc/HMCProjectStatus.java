/*
 * Reads the calculation count and the calculating flag from the status file; anything but "true",
 * in any case, reads as false.
 */
package jalvazo.project.property.slhmc;

import java.io.File;

/**
 * slhmc.status: calculations=N, calculating=true|false.
 */
public class HMCProjectStatus extends HMCProjectKeyValues {

    protected HMCProjectStatus(File file) {
        super(file);
    }

    public int getCalculationCount() {
        return this.getIntValue("calculations");
    }

    public boolean isCalculating() {
        return Boolean.parseBoolean(this.getValue("calculating"));
    }
}
