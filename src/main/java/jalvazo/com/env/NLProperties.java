/*
 * Loads settings from one file, layered over defaults read from a resource next to this class, and
 * writes the file back after each change. Reads go through getProperty, which falls back to the
 * defaults when the file holds no value. The typed getters parse that string and return the
 * caller's default on a missing, blank or unparsable value. Setters and removal change the
 * in-memory Properties and then call save, so the file holds the file's own entries and none of
 * the bundled defaults. The synchronized methods share this object's lock over the Properties.
 */
package jalvazo.com.env;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings kept in a file of the home folder, over the defaults bundled in defaults.properties.
 * Every change is saved at once.
 */
public final class NLProperties {

    private static final String DEFAULTS_NAME = "defaults.properties";

    private static final String UNIX_SUFFIX = "_unix";

    private File file;

    private Properties properties;

    protected NLProperties(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file is null.");
        }

        this.file = file;

        Properties defaults = new Properties();
        // A missing resource gives a null stream, so the object then works with empty defaults; a
        // read error is printed and leaves whatever was loaded so far.
        try (InputStream stream = NLProperties.class.getResourceAsStream(DEFAULTS_NAME)) {
            if (stream != null) {
                defaults.load(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The defaults passed here become a fallback layer: lookups try the file's entries first
        // and then the defaults, and store writes only the file's entries.
        this.properties = new Properties(defaults);
        // A missing file is not an error; the first save creates it.
        if (this.file.isFile()) {
            try (InputStream stream = new FileInputStream(this.file)) {
                this.properties.load(stream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized String getProperty(String key) {
        return key == null ? null : this.properties.getProperty(key);
    }

    public synchronized String getProperty(String key, String defaultValue) {
        String value = this.getProperty(key);
        return value == null ? defaultValue : value;
    }

    public long getLongProperty(String key, long defaultValue) {
        String value = this.getProperty(key);
        // Surrounding whitespace is dropped, so " 42 " reads as 42, while "4x" or a value past the
        // long range throws NumberFormatException and gives defaultValue.
        value = value == null ? null : value.trim();
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolProperty(String key, boolean defaultValue) {
        String value = this.getProperty(key);
        value = value == null ? null : value.trim();
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }

        // Any non-blank text other than "true" in any case gives false rather than defaultValue,
        // so "yes" reads as false.
        return Boolean.parseBoolean(value);
    }

    /**
     * The value of key_unix when set; else the plain value, but only on a host that is not Windows.
     */
    public String getUnixProperty(String key) {
        if (key == null) {
            return null;
        }

        // With key "path", "path_unix" is looked up first, so a Unix-only value wins even on
        // Windows.
        String value = this.getProperty(key + UNIX_SUFFIX);
        if (value != null) {
            return value;
        }

        return Environments.isWindows() ? null : this.getProperty(key);
    }

    public synchronized void setProperty(String key, String value) {
        if (key == null) {
            return;
        }

        // Removing the file's entry makes a bundled default for the key visible again.
        if (value == null) {
            this.properties.remove(key);
        } else {
            this.properties.setProperty(key, value);
        }

        this.save();
    }

    public void setProperty(String key, boolean value) {
        this.setProperty(key, Boolean.toString(value));
    }

    public synchronized void removeProperty(String key) {
        if (key == null) {
            return;
        }

        this.properties.remove(key);
        this.save();
    }

    /**
     * Runs under the caller's lock, creates the parent folder when missing and rewrites the whole
     * file from the current entries; failures are printed, not thrown, so the change stays in
     * memory only.
     */
    private void save() {
        File dir = this.file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }

        try (OutputStream stream = new FileOutputStream(this.file)) {
            this.properties.store(stream, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
