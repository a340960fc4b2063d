/*
 * Static entry point to the settings file, the home folder and facts about the host. NLProperties,
 * MacOSInfo, FilePaths and Websites are each made on the first request and then shared; their
 * getters are synchronized, so concurrent first calls still make one instance. Host facts are read
 * from system properties and Runtime on every call.
 */
package jalvazo.com.env;

import java.io.File;

/**
 * Entry point to the settings, the home folder and the facts of this host.
 */
public final class Environments {

    private static final String PROP_HOME = "jalvazo.home";

    private static final String HOME_NAME = ".jalvazo";

    private static NLProperties prop = null;

    private static MacOSInfo macOS = null;

    private static FilePaths filePaths = null;

    private static Websites websites = null;

    private Environments() {
    }

    /**
     * The folder of system property jalvazo.home, else ~/.jalvazo.
     */
    public static File getHomeDirectory() {
        // Example: jalvazo.home set to " /data/j " trims to /data/j, while an unset or blank value
        // falls back to .jalvazo in user.home. The property is read on each call, but the settings
        // file keeps the folder found by the first getProp call.
        String home = System.getProperty(PROP_HOME);
        home = home == null ? null : home.trim();
        if (home == null || home.isEmpty()) {
            return new File(System.getProperty("user.home"), HOME_NAME);
        }

        return new File(home);
    }

    public static synchronized NLProperties getProp() {
        if (prop == null) {
            prop = new NLProperties(new File(getHomeDirectory(), "settings.properties"));
        }

        return prop;
    }

    public static boolean isMac() {
        // Matches the lowercased os.name by prefix, so "Mac OS X" matches here and "Windows 11"
        // matches isWindows. A missing os.name gives false.
        String osName = System.getProperty("os.name");
        return osName != null && osName.toLowerCase().startsWith("mac");
    }

    public static boolean isWindows() {
        String osName = System.getProperty("os.name");
        return osName != null && osName.toLowerCase().startsWith("windows");
    }

    public static synchronized MacOSInfo getMacOS() {
        if (macOS == null) {
            macOS = new MacOSInfo();
        }

        return macOS;
    }

    public static synchronized FilePaths getFilePaths() {
        if (filePaths == null) {
            filePaths = new FilePaths();
        }

        return filePaths;
    }

    public static synchronized Websites getWebsites() {
        if (websites == null) {
            websites = new Websites();
        }

        return websites;
    }

    public static int getMaxCPUs() {
        // Counts the processors the JVM reports as available, which can be fewer than the host
        // has.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The projects folder in the home folder, made when missing.
     */
    public static String getProjectsPathRegular() {
        File dir = new File(getHomeDirectory(), getFilePaths().getProjectsName());
        if (!dir.isDirectory()) {
            // The path is returned whatever mkdirs returns.
            dir.mkdirs();
        }

        return dir.getPath();
    }
}
