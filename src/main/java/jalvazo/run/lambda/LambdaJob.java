/*
 * Collects what a job needs: the queue name, the local files to upload, and the commands to run in
 * order. Null files and commands are ignored.
 */
package jalvazo.run.lambda;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A job: the files to upload and the commands to run on them.
 */
public class LambdaJob {

    private String queueName;

    private List<File> uploadingFiles;

    private List<LambdaCommand> commands;

    public LambdaJob(String queueName) {
        this.queueName = queueName;
        this.uploadingFiles = new ArrayList<>();
        this.commands = new ArrayList<>();
    }

    public String getQueueName() {
        return this.queueName;
    }

    public void addUploadingFiles(File file) {
        // Files are kept once each by equals, so adding the same path twice uploads it once.
        if (file != null && !this.uploadingFiles.contains(file)) {
            this.uploadingFiles.add(file);
        }
    }

    public List<File> getUploadingFiles() {
        // Returns the live list, not a copy.
        return this.uploadingFiles;
    }

    public void addCommand(LambdaCommand command) {
        if (command != null) {
            this.commands.add(command);
        }
    }

    public List<LambdaCommand> getCommands() {
        return this.commands;
    }
}
