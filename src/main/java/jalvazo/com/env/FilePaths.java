/*
 * Supplies fixed folder names and reads the executables from the settings keys exec_qe and
 * exec_lammps.
 */
package jalvazo.com.env;

import java.io.File;

/**
 * Names of the program's folders and the executable files set by the user.
 */
public final class FilePaths {

    private static final String PROJECTS_NAME = "projects";

    private static final String SYSTEM_NAME = "system";

    /**
     * Protected, so that Environments.getFilePaths creates the shared instance.
     */
    protected FilePaths() {
    }

    public File getQuantumESPRESSOExecFile() {
        return this.getExecFile("exec_qe");
    }

    public File getLAMMPSExecFile() {
        return this.getExecFile("exec_lammps");
    }

    private File getExecFile(String key) {
        // A missing or blank setting gives null instead of a File; otherwise the trimmed path is
        // used as it is, including a relative one.
        String path = Environments.getProp().getProperty(key);
        path = path == null ? null : path.trim();
        if (path == null || path.isEmpty()) {
            return null;
        }

        return new File(path);
    }

    public String getProjectsName() {
        return PROJECTS_NAME;
    }

    public String getSystemName() {
        return SYSTEM_NAME;
    }
}
