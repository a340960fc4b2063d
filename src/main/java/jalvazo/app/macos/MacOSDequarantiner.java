/*
 * Decides whether the application's files on macOS still carry the quarantine extended attribute,
 * and clears it through a dialog. getInstance hands out one lazily made instance, and returns null
 * on any other system. isQuarantined first rules out macOS versions below 10.15, then checks a
 * stored version marker, and finally asks xattr about the bundled jar and the Quantum ESPRESSO and
 * LAMMPS executables. dequarantine writes that marker after the dialog reports success, which lets
 * later isQuarantined calls pass the marker check.
 */
package jalvazo.app.macos;

import jalvazo.com.env.Environments;
import jalvazo.ver.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public final class MacOSDequarantiner {

    /**
     * Property key whose value, when it equals Version.VERSION_FOR_MACOS, records that this
     * version was already de-quarantined.
     */
    private static final String PROP_MACOS_DEQUARANTINED = "macos_dequarantined";

    /**
     * Milliseconds to wait for xattr before it is killed and the file is counted as not
     * quarantined.
     */
    private static final long COMMAND_TIME = 2500;

    private static MacOSDequarantiner instance = null;

    public static MacOSDequarantiner getInstance() {
        if (!Environments.isMac()) {
            return null;
        }

        if (instance == null) {
            instance = new MacOSDequarantiner();
        }

        return instance;
    }

    private MacOSDequarantiner() {
    }

    /**
     * Returns the dialog's result. Only on true is the marker stored; on false the property is
     * left as it was.
     */
    public boolean dequarantine() {
        NLFXDequarantineDialog dialog = new NLFXDequarantineDialog();

        boolean status = dialog.showAndDequarantine();
        if (status) {
            Environments.getProp().setProperty(PROP_MACOS_DEQUARANTINED, Version.VERSION_FOR_MACOS);
            System.out.println("[macOS] de-quarantined.");
        } else {
            System.out.println("[macOS] not de-quarantined.");
        }

        return status;
    }

    /**
     * Never quarantined on macOS before 10.15. Otherwise quarantined when the marker property is
     * not VERSION_FOR_MACOS, or when the bundled jar or the Quantum ESPRESSO or LAMMPS executable
     * still has the quarantine attribute.
     */
    public boolean isQuarantined() {
        if (!this.isQuarantinedVersion()) {
            return false;
        }

        String nanolaboVer = Environments.getProp().getProperty(PROP_MACOS_DEQUARANTINED, null);
        if (nanolaboVer == null || !nanolaboVer.equals(Version.VERSION_FOR_MACOS)) {
            return true;
        }

        // The jar is looked up under Resources/bin inside the directory returned for "Contents". A
        // null directory skips this check.
        File jarFile = Environments.getMacOS().getApplicationDirectory("Contents");
        if (jarFile != null) {
            jarFile = new File(jarFile, "Resources");
            jarFile = new File(jarFile, "bin");
            jarFile = new File(jarFile, "nanolabo.jar");
            if (this.isQuarantinedFile(jarFile)) {
                return true;
            }
        }

        File qeFile = Environments.getFilePaths().getQuantumESPRESSOExecFile();
        if (this.isQuarantinedFile(qeFile)) {
            return true;
        }

        File lammpsFile = Environments.getFilePaths().getLAMMPSExecFile();
        if (this.isQuarantinedFile(lammpsFile)) {
            return true;
        }

        return false;
    }

    /**
     * Answers true unless the version parses as 10.x with x below 15, so any unreadable version
     * counts as quarantined. For example, "10.14.6" splits into "10" and "14" and gives false, and
     * "10.15" gives true. "11.2" fails the major check and gives true, and "10" alone has too few
     * parts and gives true.
     */
    private boolean isQuarantinedVersion() {
        String version = Environments.getMacOS().getVersion();
        String cpuType = Environments.getMacOS().getCpuType();
        System.out.println("[macOS] Version: " + (version == null ? "unknown" : version));
        System.out.println("[macOS] CpuType: " + (cpuType == null ? "unknown" : cpuType));

        version = version == null ? null : version.trim();
        if (version == null || version.isEmpty()) {
            return true;
        }

        String[] subVersion = version.split("\\.");
        if (subVersion == null || subVersion.length < 2) {
            return true;
        }

        String majorVersion = subVersion[0];
        majorVersion = majorVersion == null ? null : majorVersion.trim();
        if (majorVersion == null || majorVersion.isEmpty()) {
            return true;
        }

        if (!"10".equals(majorVersion)) {
            return true;
        }

        String minorVersion = subVersion[1];
        minorVersion = minorVersion == null ? null : minorVersion.trim();
        if (minorVersion == null || minorVersion.isEmpty()) {
            return true;
        }

        try {
            int minor = Integer.parseInt(minorVersion);
            if (minor >= 15) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Runs xattr -p com.apple.quarantine on the path. Each of these gives false: a null or missing
     * file, a timeout, a non-zero exit (as when the attribute is absent), an exception, or output
     * with only blank lines. Any non-blank output line gives true.
     */
    private boolean isQuarantinedFile(File file) {
        if (file == null) {
            return false;
        }

        try {
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        String path = file.getPath();
        if (path == null || path.isEmpty()) {
            return false;
        }

        BufferedReader reader = null;
        try {
            ProcessBuilder builder = new ProcessBuilder("xattr", "-p", "com.apple.quarantine", path);
            Process process = builder.start();

            InputStream inpStream = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inpStream));

            // On timeout the streams are closed and the process destroyed, and the file then
            // counts as not quarantined instead of blocking the caller.
            boolean isEnded = process.waitFor(COMMAND_TIME, TimeUnit.MILLISECONDS);
            if (!isEnded) {
                try {
                    process.getInputStream().close();
                } catch (Exception e) {
                }
                try {
                    process.getOutputStream().close();
                } catch (Exception e) {
                }
                try {
                    process.getErrorStream().close();
                } catch (Exception e) {
                }

                process.destroy();
                process.destroyForcibly();

                return false;
            }

            int endCode = process.exitValue();
            if (endCode != 0) {
                return false;
            }

            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }
}
