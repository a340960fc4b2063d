/*
 * Reads a properties file afresh on every lookup, so the values follow the file while another
 * process rewrites it; subclasses name the keys.
 */
package jalvazo.project.property.slhmc;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * A key=value file of an SLHMC project, read at each call so that it follows the running job.
 */
public abstract class HMCProjectKeyValues {

    private File file;

    protected HMCProjectKeyValues(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file is null.");
        }

        this.file = file;
    }

    protected String getValue(String key) {
        if (!this.file.isFile()) {
            // A missing file, a read error and a missing key all yield null.
            return null;
        }

        Properties properties = new Properties();
        try (Reader reader = new FileReader(this.file)) {
            properties.load(reader);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    protected int getIntValue(String key) {
        String value = this.getValue(key);
        try {
            // Absent or non-integer values, such as "12x" or "", give 0, which can't be told apart
            // from a real zero.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
