/*
 * Lists each subfolder of the SevenNet model folder as one model type, named by the folder. The
 * list is scanned on the first call to values() and cached in a static array until
 * updateAdditionalModelTypes scans again. Lookups by name and the default both go through
 * values(), which returns a copy.
 */
package jalvazo.input.lammps.gnn;

import java.io.File;
import java.util.Arrays;

/**
 * A SevenNet model: one subfolder of the SevenNet folder.
 */
public final class SevenNetModelType {

    private static final String DIRECTORY_NAME = "sevennet";

    /**
     * Null until the first scan; after that, an array sorted by name, which may be empty.
     */
    private static SevenNetModelType[] modelTypes = null;

    public static String nameOfAdditionalDirectory() {
        return DIRECTORY_NAME;
    }

    public static File getAdditionalDirectory() {
        return GNNDirectories.getDirectory(DIRECTORY_NAME);
    }

    /**
     * Scans the SevenNet folder again.
     */
    public static synchronized void updateAdditionalModelTypes() {
        String[] names = getAdditionalDirectory().list((dir, name) -> new File(dir, name).isDirectory());
        // list gives null when the folder can't be read; that case becomes an empty list.
        names = names == null ? new String[0] : names;
        // Sorting by name makes the order, and so the default model, stable: folders "b" and "a"
        // give "a" first.
        Arrays.sort(names);

        modelTypes = new SevenNetModelType[names.length];
        for (int i = 0; i < names.length; i++) {
            modelTypes[i] = new SevenNetModelType(names[i]);
        }
    }

    public static synchronized SevenNetModelType[] values() {
        if (modelTypes == null) {
            updateAdditionalModelTypes();
        }

        return modelTypes.clone();
    }

    public static SevenNetModelType valueOfName(String name) {
        for (SevenNetModelType modelType : values()) {
            if (modelType.name.equals(name)) {
                return modelType;
            }
        }

        return null;
    }

    /**
     * The first model, or null.
     */
    public static SevenNetModelType getDefaultModelType() {
        SevenNetModelType[] values = values();
        return values.length > 0 ? values[0] : null;
    }

    private String name;

    private SevenNetModelType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
