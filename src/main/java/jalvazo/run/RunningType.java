package jalvazo.run;

/**
 * Where a run goes: the Lambda job service, or an SSH server.
 */
public enum RunningType {
    LAMBDA, SSH;
}
