package jalvazo.run.lammps;

import jalvazo.com.ssh.SSHException;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.transport.TransportableFile;
import jalvazo.input.lammps.LMCommand;
import jalvazo.input.lammps.LMInput;
import jalvazo.project.lammps.LMProject;
import jalvazo.run.RunningType;
import jalvazo.run.lambda.lammps.LMLambdaRunner;

import java.io.File;

/**
 * Project bookkeeping around a LAMMPS run.
 */
public final class LMRunningNode {

    private LMRunningNode() {
    }

    /**
     * Deletes the log and err files of the last run.
     */
    public static void clearProjectDirectory(LMProject project) {
        File directory = project == null ? null : project.getDirectory();
        if (directory == null) {
            return;
        }

        for (String name : new String[] { project.getLogFileName(), project.getErrFileName() }) {
            File file = name == null ? null : new File(directory, name);
            if (file != null && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Records the start time of the run in the project.
     */
    public static void setProjectRuntime(LMProject project) {
        if (project != null) {
            project.setRuntime(System.currentTimeMillis());
        }
    }

    /**
     * Writes the temporary input and runs the project: on the Lambda service without a server,
     * else on the queue of the server, after uploading the GNN model files the input names. Null
     * when the run ended, else a message for the user.
     */
    public static String run(LMProject project, SSHServer sshServer, String queueName) {
        if (project == null) {
            return "No project.";
        }

        LMFXInputFactory factory = new LMFXInputFactory();
        factory.setLinuxServer(true);
        if (sshServer != null) {
            factory.setBinDirectory(sshServer);
            factory.setM3GNetDirectory(sshServer);
            factory.setCHGNetDirectory(sshServer);
            factory.setSevenNetDirectory(sshServer);
        }

        LMInput inputCopy = factory.create(project);
        if (inputCopy == null) {
            return "The input of the run can't be written.";
        }

        RunningType runningType = sshServer == null ? RunningType.LAMBDA : RunningType.SSH;
        try {
            if (sshServer != null) {
                uploadModels(project.getInput(), inputCopy, sshServer);
            }

            if (!new LMLambdaRunner(project, runningType, queueName).run(project.getDirectory(), sshServer)) {
                return sshServer != null ? "The job could not be submitted on the queue " + queueName + " of "
                        + sshServer.getName() + "." : "The job did not run: the LAMMPS command of this pair style"
                        + " is not set (Menu > Commands...) or can't be started.";
            }
        } catch (SSHException e) {
            e.printStackTrace();
            return "The job failed on " + sshServer.getName() + ": " + e.getMessage();
        }

        return null;
    }

    /**
     * Uploads each local model path of pair_coeff that the factory remapped, to the server folder
     * of its new path (the files of a folder into that folder).
     */
    private static void uploadModels(LMInput input, LMInput inputCopy, SSHServer sshServer) throws SSHException {
        for (int index : input.indexesOfCommand("pair_coeff")) {
            LMCommand command = inputCopy.getCommand(index);
            String[] locals = input.getCommand(index).getValues();
            String[] remotes = command == null ? null : command.getValues();
            for (int i = 0; remotes != null && i < Math.min(locals.length, remotes.length); i++) {
                if (locals[i].equals(remotes[i])) {
                    continue;
                }

                File local = new File(locals[i]);
                File[] files = local.isDirectory() ? local.listFiles(File::isFile) : new File[] { local };
                String remoteDir = local.isDirectory() ? remotes[i] : remotes[i].substring(0, remotes[i].lastIndexOf('/'));
                sshServer.executeCommand("mkdir -p " + remoteDir);
                for (File file : files == null ? new File[0] : files) {
                    sshServer.uploadFile(new TransportableFile(file, remoteDir, false));
                }
            }
        }
    }
}
