/*
 * Holds one program call of a job: a required executable name, an ordered list of arguments, and
 * the names of the redirection files, each null until set.
 */
package jalvazo.run.lambda;

import java.util.ArrayList;
import java.util.List;

/**
 * One program of a Lambda job, with its arguments and the names of its stdin, stdout and stderr
 * files.
 */
public class LambdaCommand {

    private String executable;

    private List<String> arguments;

    private String stdIn;

    private String stdOut;

    private String stdErr;

    public LambdaCommand(String executable) {
        if (executable == null) {
            throw new IllegalArgumentException("executable is null.");
        }

        this.executable = executable;
        this.arguments = new ArrayList<>();
        this.stdIn = null;
        this.stdOut = null;
        this.stdErr = null;
    }

    public String getExecutable() {
        return this.executable;
    }

    public void addArgument(String argument) {
        // Null arguments are skipped, so the list never holds null; the order of the calls is the
        // order on the command line.
        if (argument != null) {
            this.arguments.add(argument);
        }
    }

    public List<String> getArguments() {
        // Returns the live list, so changes made by callers alter the command.
        return this.arguments;
    }

    public String getStdIn() {
        return this.stdIn;
    }

    public void setStdIn(String stdIn) {
        this.stdIn = stdIn;
    }

    public String getStdOut() {
        return this.stdOut;
    }

    public void setStdOut(String stdOut) {
        this.stdOut = stdOut;
    }

    public String getStdErr() {
        return this.stdErr;
    }

    public void setStdErr(String stdErr) {
        this.stdErr = stdErr;
    }
}
