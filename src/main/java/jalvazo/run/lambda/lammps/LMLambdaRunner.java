/*
 * Builds the remote job for a LAMMPS project. It first checks the project directory, the input and
 * four file names. It then queues the temporary input and data files for upload and picks a launch
 * command from the first pair_style value. It adds one command that reads the input file as
 * standard input and writes to the log and error files. Last, it queues any force-field files
 * found in the project directory. editLambdaJob returns false as soon as a required piece is
 * missing.
 */
package jalvazo.run.lambda.lammps;

import jalvazo.com.forcefield.ForceFieldUtil;
import jalvazo.input.lammps.LMCommand;
import jalvazo.input.lammps.LMInput;
import jalvazo.project.lammps.LMProject;
import jalvazo.run.RunningType;
import jalvazo.run.lambda.LambdaCommand;
import jalvazo.run.lambda.LambdaJob;
import jalvazo.run.lambda.LambdaRunner;
import jalvazo.run.lammps.LMRunningCommand;
import jalvazo.run.lammps.LMRunningCommandType;
import jalvazo.run.lammps.LMRunningNode;

import java.io.File;

public class LMLambdaRunner extends LambdaRunner<LMProject> {

    public LMLambdaRunner(LMProject project, RunningType runningType, String queueName) {
        super(project, runningType, queueName);
    }

    /**
     * Each file name is trimmed and must be non-empty. The inp and dat names are resolved against
     * the project directory for upload. The inp, log and err names are handed to the command as
     * plain names.
     */
    @Override
    protected boolean editLambdaJob(LambdaJob lambdaJob) {

        if (lambdaJob == null) {
            return false;
        }

        File projectDirectory = this.project.getDirectory();
        try {
            // isDirectory can throw a SecurityException, and any exception here is treated like a
            // missing directory.
            if (projectDirectory == null || !projectDirectory.isDirectory()) {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }

        LMInput lmInput = this.project.getInput();
        if (lmInput == null) {
            return false;
        }

        String inpName = this.project.getTemporaryInpFileName();
        inpName = inpName == null ? null : inpName.trim();
        if (inpName == null || inpName.isEmpty()) {
            return false;
        }

        String datName = this.project.getTemporaryDatFileName();
        datName = datName == null ? null : datName.trim();
        if (datName == null || datName.isEmpty()) {
            return false;
        }

        String logName = this.project.getLogFileName();
        logName = logName == null ? null : logName.trim();
        if (logName == null || logName.isEmpty()) {
            return false;
        }

        String errName = this.project.getErrFileName();
        errName = errName == null ? null : errName.trim();
        if (errName == null || errName.isEmpty()) {
            return false;
        }

        File inpFile = new File(projectDirectory, inpName);
        File datFile = new File(projectDirectory, datName);
        lambdaJob.addUploadingFiles(inpFile);
        lambdaJob.addUploadingFiles(datFile);

        LMCommand lmCommandPair = lmInput.getCommand("pair_style");
        String[] lmValuesPair = lmCommandPair == null ? null : lmCommandPair.getValues();

        boolean usingOC20 = false;
        boolean usingM3GNet = false;
        boolean usingCHGNet = false;
        boolean usingSevenNet = false;
        // Only the first pair_style value selects the model, either exactly or as a prefix
        // followed by a slash. So "m3gnet/xyz" selects M3GNet, while "m3gnetx" falls through to
        // plain LAMMPS.
        if (lmValuesPair != null && lmValuesPair.length > 0 && lmValuesPair[0] != null) {
            if ("oc20".equals(lmValuesPair[0]) || lmValuesPair[0].startsWith("oc20/")) {
                usingOC20 = true;
            } else if ("m3gnet".equals(lmValuesPair[0]) || lmValuesPair[0].startsWith("m3gnet/")) {
                usingM3GNet = true;
            } else if ("chgnet".equals(lmValuesPair[0]) || lmValuesPair[0].startsWith("chgnet/")) {
                usingCHGNet = true;
            } else if ("e3gnn".equals(lmValuesPair[0]) || lmValuesPair[0].startsWith("e3gnn/")) {
                usingSevenNet = true;
            }
        }

        LMRunningCommand runningCommand = null;
        if (usingOC20) {
            runningCommand = new LMRunningCommand(LMRunningCommandType.LAMMPS_OC20);
        } else if (usingM3GNet) {
            runningCommand = new LMRunningCommand(LMRunningCommandType.LAMMPS_M3GNET);
        } else if (usingCHGNet) {
            runningCommand = new LMRunningCommand(LMRunningCommandType.LAMMPS_CHGNET);
        } else if (usingSevenNet) {
            runningCommand = new LMRunningCommand(LMRunningCommandType.LAMMPS_SEVENNET);
        } else {
            runningCommand = new LMRunningCommand(LMRunningCommandType.LAMMPS);
        }
        // The launch command is built for a single process.
        runningCommand.setProcess(1);

        // The first element is taken as the executable and the rest as its arguments.
        String[] command = runningCommand.getCommand(true);
        if (command == null || command.length < 1) {
            return false;
        }

        String executable = command[0];
        if (executable == null || executable.isEmpty()) {
            return false;
        }

        LambdaCommand lambdaCommand = new LambdaCommand(executable);
        // Null or empty arguments are dropped rather than passed to the remote command.
        for (int j = 1; j < command.length; j++) {
            String argument = command[j];
            if (argument != null && !argument.isEmpty()) {
                lambdaCommand.addArgument(argument);
            }
        }
        lambdaCommand.setStdIn(inpName);
        lambdaCommand.setStdOut(logName);
        lambdaCommand.setStdErr(errName);
        lambdaJob.addCommand(lambdaCommand);

        // These calls run after the command is queued and before the directory is listed below, so
        // the listing sees the directory as they leave it.
        LMRunningNode.clearProjectDirectory(this.project);
        LMRunningNode.setProjectRuntime(this.project);

        // ReaxFF control file named in pair_style, if any
        String ctrName = null;
        // Example: pair_style values "reaxff control.txt" give ctrName "control.txt", so that
        // exact file is uploaded even if its name matches no force-field pattern. A second value
        // of NULL, or a first value other than reax/c or reaxff, leaves ctrName null.
        if (lmValuesPair != null && lmValuesPair.length > 1) {
            String lmValue1 = lmValuesPair[0];
            String lmValue2 = lmValuesPair[1];
            if (("reax/c".equals(lmValue1) || "reaxff".equals(lmValue1)) && !"NULL".equals(lmValue2)) {
                ctrName = lmValue2 == null ? null : lmValue2.trim();
            }
        }
        final String ctrNameFinal = ctrName;

        // A file is picked if its name equals the control file name or passes the ReaxFF,
        // Tersoff-family, EAM-family or neural-MD name test. When ctrNameFinal is null,
        // String.equals simply returns false.
        File[] forceFieldList = projectDirectory.listFiles((dir, name) -> {

            if (name == null || name.isEmpty()) {
                return false;
            }

            if (name.equals(ctrNameFinal)) {
                return true;
            }

            if (ForceFieldUtil.isReaxFileName(name)) {
                return true;
            }

            if (ForceFieldUtil.isTersoffFamilyFileName(name)) {
                return true;
            }

            if (ForceFieldUtil.isEAMFamilyFileName(name)) {
                return true;
            }

            if (ForceFieldUtil.isNeuralMDFileName(name)) {
                return true;
            }

            return false;
        });

        // listFiles returns null on an I/O error, and then no force-field file is added.
        if (forceFieldList != null && forceFieldList.length > 0) {
            for (File forceField : forceFieldList) {
                if (forceField != null) {
                    lambdaJob.addUploadingFiles(forceField);
                }
            }
        }

        // Reaching here means the command was queued; finding force-field files does not affect
        // the result.
        return true;
    }
}
