/*
 * Lists the LAMMPS-related launch commands, each tied to a property key, and reads or writes the
 * command text through the shared Environments properties. Values are always trimmed.
 */
package jalvazo.run.lammps;

import jalvazo.com.env.Environments;
import jalvazo.run.RunningCommandType;

public enum LMRunningCommandType implements RunningCommandType {

    MPIRUN("command_mpirun_lm"),
    LAMMPS("command_lammps"),
    LAMMPS_GPU("command_lammps_gpu"),
    LAMMPS_OC20("command_lammps_oc20"),
    LAMMPS_M3GNET("command_lammps_m3gnet"),
    LAMMPS_CHGNET("command_lammps_chgnet"),
    LAMMPS_SEVENNET("command_lammps_sevennet");

    private String propKey;

    private LMRunningCommandType(String propKey) {
        this.propKey = propKey;
    }

    @Override
    public String getCommand() {
        String command = Environments.getProp().getProperty(this.propKey);
        return (command == null) ? null : command.trim();
    }

    /**
     * Reads the same key through getUnixProperty for the Unix form of the command.
     */
    @Override
    public String getUnixCommand() {
        String command = Environments.getProp().getUnixProperty(this.propKey);
        return (command == null) ? null : command.trim();
    }

    /**
     * A null or blank command removes the key rather than storing an empty value; otherwise the
     * trimmed text is stored.
     */
    @Override
    public void setCommand(String command) {
        if (command != null && !command.trim().isEmpty()) {
            Environments.getProp().setProperty(this.propKey, command.trim());
        } else {
            Environments.getProp().removeProperty(this.propKey);
        }
    }
}
