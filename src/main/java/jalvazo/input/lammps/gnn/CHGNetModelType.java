package jalvazo.input.lammps.gnn;

import java.io.File;

/**
 * The folder of the imported CHGNet models (.pt files).
 */
public final class CHGNetModelType {

    private static final String DIRECTORY_NAME = "chgnet";

    private CHGNetModelType() {
    }

    public static String nameOfAdditionalDirectory() {
        return DIRECTORY_NAME;
    }

    public static File getAdditionalDirectory() {
        return GNNDirectories.getDirectory(DIRECTORY_NAME);
    }
}
