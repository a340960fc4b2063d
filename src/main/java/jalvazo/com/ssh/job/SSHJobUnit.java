package jalvazo.com.ssh.job;

import jalvazo.com.env.Environments;
import jalvazo.com.ssh.SSHData;
import jalvazo.com.ssh.SSHException;
import jalvazo.com.ssh.SSHResult;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.SSHStrings;
import jalvazo.com.ssh.transport.TransportableFile;
import jalvazo.com.ssh.transport.TransportableString;
import jalvazo.run.lambda.LambdaCommand;
import jalvazo.run.lambda.LambdaJob;
import jalvazo.run.lammps.LMRunningCommandType;
import jalvazo.ver.Version;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

/**
 * Runs a job on a queue of a server, in the server's copy of the project folder.
 */
public class SSHJobUnit {

    private static final String SCRIPT_NAME = "jalvazo_job";

    private static final String END_NAME = ".end";

    private static final long POLL_TIME = 5000L;

    public static String getBinaryDirectoryPath(String workDir) {
        if (workDir == null || workDir.isEmpty()) {
            return null;
        }

        return workDir + ".nanobin" + Version.VERSION;
    }

    private SSHServer sshServer;

    private String queueName;

    public SSHJobUnit(SSHServer sshServer, String queueName) {
        if (sshServer == null) {
            throw new IllegalArgumentException("sshServer is null.");
        }

        this.sshServer = sshServer;
        this.queueName = queueName;
    }

    /**
     * Uploads the job's files from the project folder, submits the job and downloads its output
     * and error files into the project folder. True on success. The commands run one after the
     * other, each with its own script. A Raw job ends with its submit command; a scheduler's job
     * is polled until its script's last line has written the end mark.
     */
    public boolean runJob(LambdaJob lambdaJob, File projectDirectory) throws SSHException {
        if (lambdaJob == null || projectDirectory == null) {
            return false;
        }

        SSHData sshData = this.sshServer.getData();
        SSHJobType jobType = sshData.getJobType() == null ? SSHJobType.Raw : sshData.getJobType();
        String workDir = sshData.getWorkDir();
        String remoteDir = (workDir == null ? "" : workDir) + Environments.getFilePaths().getProjectsName()
                + "/" + projectDirectory.getName() + "/";
        // Commands in the script may run elsewhere, so the shell gets the folder from the home on.
        String shellDir = shellPath(remoteDir.startsWith("/") || remoteDir.startsWith("~") ? remoteDir
                : "~/" + remoteDir);

        if (!this.execute("mkdir -p " + shellDir)) {
            return false;
        }

        for (File file : lambdaJob.getUploadingFiles()) {
            if (file != null && file.isFile()) {
                this.sshServer.uploadFile(new TransportableFile(file, remoteDir, false));
            }
        }

        boolean status = true;
        int index = 0;
        for (LambdaCommand command : lambdaJob.getCommands()) {
            index++;
            String scriptName = SCRIPT_NAME + index + ".sh";
            String endName = shellDir + shellPath(scriptName + END_NAME);

            String script = this.createScript(sshData, jobType, command, shellDir) + "touch " + endName + "\n";
            this.sshServer.uploadFile(new TransportableString(scriptName, script, remoteDir, true));

            String submit = sshData.getJobCommand(this.queueName);
            submit = submit == null || submit.trim().isEmpty() ? jobType.getCommand() : submit;
            submit = SSHStrings.SCRIPT_REGEX_FILENAME.matcher(submit).replaceAll(Matcher.quoteReplacement(scriptName));
            // A failed Raw job still has its output and error files to bring back.
            boolean submitted = this.execute("cd " + shellDir + " && rm -f " + endName + " && chmod +x "
                    + scriptName + " && " + submit);
            if (!submitted && jobType != SSHJobType.Raw) {
                return false;
            }
            status = status && submitted;

            while (jobType != SSHJobType.Raw
                    && this.sshServer.executeCommand("test -e " + endName).getExitCode() != 0) {
                try {
                    Thread.sleep(POLL_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            for (String name : new String[] { command.getStdOut(), command.getStdErr() }) {
                if (name != null && !name.isEmpty()) {
                    File file = new File(projectDirectory, name);
                    this.sshServer.downloadFile(new TransportableFile(file, remoteDir, true));
                }
            }
        }

        return status && index > 0;
    }

    /**
     * The queue's script with the command, its output and error names filled, and a change to the
     * folder of the job and the GPU devices' export just before the line of the command (a
     * scheduler may start the job elsewhere).
     */
    private String createScript(SSHData sshData, SSHJobType jobType, LambdaCommand command, String shellDir) {
        String script = sshData.getJobScript(this.queueName);
        script = script == null || script.trim().isEmpty() ? jobType.getScript(this.queueName) : script;

        // A GPU queue runs plain LAMMPS with the GPU command.
        boolean usingGPU = sshData.isUsingGPU(this.queueName);
        String executable = command.getExecutable();
        String lammps = LMRunningCommandType.LAMMPS.getUnixCommand();
        String lammpsGPU = LMRunningCommandType.LAMMPS_GPU.getUnixCommand();
        if (usingGPU && lammps != null && !lammps.isEmpty() && lammpsGPU != null
                && !lammpsGPU.isEmpty() && executable.equals(lammps.split("\\s+")[0])) {
            executable = lammpsGPU;
        }

        StringBuilder line = new StringBuilder(executable);
        for (String argument : command.getArguments()) {
            line.append(" ").append(argument);
        }
        if (command.getStdIn() != null) {
            line.append(" < ").append(shellPath(command.getStdIn()));
        }

        int[] devices = usingGPU ? sshData.getGpuDevices(this.queueName) : null;
        Matcher matcher = SSHStrings.SCRIPT_REGEX_COMMAND.matcher(script);
        if (matcher.find()) {
            int start = script.lastIndexOf('\n', matcher.start()) + 1;
            String export = devices == null || devices.length < 1 ? "" : "export CUDA_VISIBLE_DEVICES="
                    + Arrays.stream(devices).distinct().mapToObj(String::valueOf).collect(Collectors.joining(","))
                    + "\n";
            script = script.substring(0, start) + "cd " + shellDir + "\n" + export + script.substring(start);
        }

        String output = command.getStdOut() == null ? "/dev/null" : shellPath(command.getStdOut());
        String error = command.getStdErr() == null ? "/dev/null" : shellPath(command.getStdErr());
        script = SSHStrings.SCRIPT_REGEX_COMMAND.matcher(script).replaceAll(Matcher.quoteReplacement(line.toString()));
        script = SSHStrings.SCRIPT_REGEX_OUTPUT.matcher(script).replaceAll(Matcher.quoteReplacement(output));
        script = SSHStrings.SCRIPT_REGEX_ERROR.matcher(script).replaceAll(Matcher.quoteReplacement(error));
        return script.endsWith("\n") ? script : script + "\n";
    }

    private boolean execute(String command) throws SSHException {
        SSHResult result = this.sshServer.executeCommand(command, true, true);
        System.out.println("[SSHJobUnit] " + command + " -> " + result.getExitCode());
        if (result.getExitCode() != 0) {
            result.getErrorReader().lines().forEach(line -> System.out.println("[SSHJobUnit] " + line));
            return false;
        }

        return true;
    }

    /**
     * Quotes a word for the shell; a leading "~/" stays outside the quotes so the shell expands it.
     */
    private static String shellPath(String path) {
        String home = path.startsWith("~/") ? "~/" : "";
        String rest = path.substring(home.length());
        if (rest.isEmpty() || rest.matches("[\\w./+=:,-]+")) {
            return home + rest;
        }

        return home + "'" + rest.replace("'", "'\\''") + "'";
    }
}
