// Stand-in for the Lambda job service: runs jobs on this machine (see the class comment).
package jalvazo.run.lambda;

import jalvazo.com.file.FileTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Lambda job service (the real service is not to be had here). It runs the
 * job's commands on this machine in a scratch folder holding the uploaded files, with stdin,
 * stdout and stderr from and to the named files, and copies the stdout and stderr files back
 * into the project folder.
 */
public class LambdaServiceClient {

    /**
     * True when every command could be started; the exit codes are not checked.
     */
    public boolean runJob(LambdaJob lambdaJob, File projectDirectory) {
        if (lambdaJob == null || projectDirectory == null) {
            return false;
        }

        File scratch = null;
        try {
            scratch = Files.createTempDirectory("lambda").toFile();
            for (File file : lambdaJob.getUploadingFiles()) {
                if (file.isFile() && !FileTools.copyFile(file, scratch, false)) {
                    return false;
                }
            }

            for (LambdaCommand command : lambdaJob.getCommands()) {
                List<String> words = new ArrayList<>();
                words.add(command.getExecutable());
                words.addAll(command.getArguments());
                System.out.println("[LambdaService] " + words + " in " + scratch.getPath());

                ProcessBuilder builder = new ProcessBuilder(words).directory(scratch);
                if (command.getStdIn() != null) {
                    builder.redirectInput(new File(scratch, command.getStdIn()));
                }
                if (command.getStdOut() != null) {
                    builder.redirectOutput(new File(scratch, command.getStdOut()));
                }
                if (command.getStdErr() != null) {
                    builder.redirectError(new File(scratch, command.getStdErr()));
                }

                builder.start().waitFor();

                for (String name : new String[] { command.getStdOut(), command.getStdErr() }) {
                    File file = name == null ? null : new File(scratch, name);
                    if (file != null && file.isFile() && !FileTools.copyFile(file, projectDirectory, true)) {
                        return false;
                    }
                }
            }

            return true;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            File[] files = scratch == null ? null : scratch.listFiles();
            for (File file : files == null ? new File[0] : files) {
                file.delete();
            }
            if (scratch != null) {
                scratch.delete();
            }
        }
    }
}
