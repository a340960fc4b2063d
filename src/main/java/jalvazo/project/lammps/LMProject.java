/*
 * Wraps a project folder. lammps.inp is read on the first getInput call and then kept. The class
 * also gives out the fixed names of the run's temporary input, data, log and error files, and
 * holds the start time of the last run.
 */
package jalvazo.project.lammps;

import jalvazo.input.lammps.LMInput;

import java.io.File;

/**
 * A LAMMPS project: a folder with lammps.inp and the data file it reads.
 */
public class LMProject {

    public static final String INPUT_NAME = "lammps.inp";

    private File directory;

    private LMInput input;

    private long runtime;

    public LMProject(File directory) {
        if (directory == null) {
            throw new IllegalArgumentException("directory is null.");
        }

        this.directory = directory;
        this.input = null;
        // -1 means no run has been recorded.
        this.runtime = -1L;
    }

    public File getDirectory() {
        return this.directory;
    }

    public synchronized LMInput getInput() {
        // When lammps.inp is missing the result is null, and the file is looked for again at the
        // next call; once read, later edits to the file are not read again.
        if (this.input == null) {
            File file = new File(this.directory, INPUT_NAME);
            if (file.isFile()) {
                this.input = new LMInput(file);
            }
        }

        return this.input;
    }

    public String getTemporaryInpFileName() {
        return "lammps_run.inp";
    }

    public String getTemporaryDatFileName() {
        return "lammps_run.data";
    }

    public String getLogFileName() {
        return "lammps.log";
    }

    public String getErrFileName() {
        return "lammps.err";
    }

    /**
     * The start time of the last run (ms), or -1.
     */
    public long getRuntime() {
        return this.runtime;
    }

    public void setRuntime(long runtime) {
        this.runtime = runtime;
    }
}
