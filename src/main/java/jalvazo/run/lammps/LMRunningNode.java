package jalvazo.run.lammps;

import jalvazo.project.lammps.LMProject;

import java.io.File;

/**
 * Project bookkeeping around a LAMMPS run.
 */
public final class LMRunningNode {

    private LMRunningNode() {
    }

    /**
     * Deletes the log and err files of the last run.
     */
    public static void clearProjectDirectory(LMProject project) {
        File directory = project == null ? null : project.getDirectory();
        if (directory == null) {
            return;
        }

        for (String name : new String[] { project.getLogFileName(), project.getErrFileName() }) {
            File file = name == null ? null : new File(directory, name);
            if (file != null && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Records the start time of the run in the project.
     */
    public static void setProjectRuntime(LMProject project) {
        if (project != null) {
            project.setRuntime(System.currentTimeMillis());
        }
    }
}
