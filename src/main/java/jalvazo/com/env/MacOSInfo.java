package jalvazo.com.env;

import java.io.File;

/**
 * Facts of a macOS host: the application folder, the system version and the CPU type.
 */
public final class MacOSInfo {

    protected MacOSInfo() {
    }

    /**
     * The nearest ancestor folder called name of the running code's location, or null.
     */
    public File getApplicationDirectory(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }

        File file = null;
        try {
            file = new File(MacOSInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        file = file.getAbsoluteFile();
        while (file != null) {
            if (name.equals(file.getName()) && file.isDirectory()) {
                return file;
            }

            file = file.getParentFile();
        }

        return null;
    }

    public String getVersion() {
        return System.getProperty("os.version");
    }

    public String getCpuType() {
        return System.getProperty("os.arch");
    }
}
