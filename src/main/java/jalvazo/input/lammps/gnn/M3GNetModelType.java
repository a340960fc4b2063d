/*
 * Names the "m3gnet" model folder and returns its absolute path under the system folder, making it
 * when missing.
 */
package jalvazo.input.lammps.gnn;

import java.io.File;

/**
 * The folder of the imported M3GNet models.
 */
public final class M3GNetModelType {

    private static final String DIRECTORY_NAME = "m3gnet";

    private M3GNetModelType() {
    }

    public static String nameOfAdditionalDirectory() {
        return DIRECTORY_NAME;
    }

    public static File getAdditionalDirectory() {
        return GNNDirectories.getDirectory(DIRECTORY_NAME);
    }
}
