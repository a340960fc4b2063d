/*
 * Holds compiled patterns for the ${...} placeholders of job scripts and submit commands; the
 * class cannot be instantiated. The two in-line patterns use MULTILINE, so ^ matches at every line
 * start, allowing only spaces or tabs before the word.
 */
package jalvazo.com.ssh;

import java.util.regex.Pattern;

/**
 * The placeholders of job scripts and submit commands, and the patterns that find them.
 */
public final class SSHStrings {

    public static final Pattern SCRIPT_REGEX_FILENAME = Pattern.compile("\\$\\{FILENAME\\}");

    public static final Pattern SCRIPT_REGEX_COMMAND = Pattern.compile("\\$\\{COMMAND\\}");

    public static final Pattern SCRIPT_REGEX_COMMAND_IN_LINE = Pattern.compile("^[ \\t]*\\$\\{COMMAND\\}",
            Pattern.MULTILINE);

    /**
     * The \b keeps a longer word such as mpirunx from matching.
     */
    public static final Pattern MPI_REGEX_IN_LINE = Pattern.compile("^[ \\t]*(mpirun|mpiexec|srun)\\b",
            Pattern.MULTILINE);

    public static final Pattern SCRIPT_REGEX_OUTPUT = Pattern.compile("\\$\\{OUTPUT\\}");

    public static final Pattern SCRIPT_REGEX_ERROR = Pattern.compile("\\$\\{ERROR\\}");

    private SSHStrings() {
    }
}
