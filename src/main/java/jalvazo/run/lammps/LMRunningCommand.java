/*
 * Builds the argument array that starts LAMMPS from the command kept in the settings, in its
 * Windows or Unix form. With more than one process, it puts the mpirun command in front, followed
 * by -np and the count.
 */
package jalvazo.run.lammps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The command line of a LAMMPS run, behind mpirun when more than one process is asked.
 */
public class LMRunningCommand {

    private LMRunningCommandType commandType;

    private int numProcesses;

    public LMRunningCommand(LMRunningCommandType commandType) {
        if (commandType == null) {
            throw new IllegalArgumentException("commandType is null.");
        }

        this.commandType = commandType;
        this.numProcesses = 1;
    }

    public void setProcess(int numProcesses) {
        // Counts below 1, such as 0 or -4, become 1, which runs without mpirun.
        this.numProcesses = Math.max(1, numProcesses);
    }

    /**
     * The words of the command; null when it is not set.
     */
    public String[] getCommand(boolean unix) {
        String command = unix ? this.commandType.getUnixCommand() : this.commandType.getCommand();
        if (command == null || command.isEmpty()) {
            return null;
        }

        List<String> words = new ArrayList<>();
        if (this.numProcesses > 1) {
            String mpirun = unix ? LMRunningCommandType.MPIRUN.getUnixCommand() : LMRunningCommandType.MPIRUN.getCommand();
            if (mpirun == null || mpirun.isEmpty()) {
                // Without an mpirun command, a multi-process run gives null rather than falling
                // back to one process.
                return null;
            }

            // With mpirun "mpirun", command "lmp -in x" and 4 processes, the result is mpirun -np
            // 4 lmp -in x.
            words.addAll(Arrays.asList(mpirun.split("\\s+")));
            words.add("-np");
            words.add(Integer.toString(this.numProcesses));
        }

        words.addAll(Arrays.asList(command.split("\\s+")));
        return words.toArray(new String[words.size()]);
    }
}
