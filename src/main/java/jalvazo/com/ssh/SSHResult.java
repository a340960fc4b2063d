package jalvazo.com.ssh;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * The outcome of a command on a server: its output, its errors and its exit code.
 */
public class SSHResult {

    private String input;

    private String error;

    private int exitCode;

    public SSHResult(String input, String error, int exitCode) {
        this.input = input;
        this.error = error;
        this.exitCode = exitCode;
    }

    public BufferedReader getInputReader() {
        return this.input == null ? null : new BufferedReader(new StringReader(this.input));
    }

    public BufferedReader getErrorReader() {
        return this.error == null ? null : new BufferedReader(new StringReader(this.error));
    }

    public int getExitCode() {
        return this.exitCode;
    }
}
