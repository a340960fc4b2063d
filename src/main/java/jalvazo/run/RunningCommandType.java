package jalvazo.run;

/**
 * A program command kept in the settings.
 */
public interface RunningCommandType {

    public String getCommand();

    public String getUnixCommand();

    public void setCommand(String command);
}
