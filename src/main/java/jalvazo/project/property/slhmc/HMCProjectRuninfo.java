/*
 * Reads the atom count from the runinfo file; it is 0 when absent or not an integer.
 */
package jalvazo.project.property.slhmc;

import java.io.File;

/**
 * slhmc.runinfo: atoms=N.
 */
public class HMCProjectRuninfo extends HMCProjectKeyValues {

    protected HMCProjectRuninfo(File file) {
        super(file);
    }

    public int getNumAtoms() {
        return this.getIntValue("atoms");
    }
}
