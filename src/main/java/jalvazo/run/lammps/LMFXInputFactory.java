/*
 * Prepares a LAMMPS input for a run by copying the project's input, rewriting some commands for
 * the target machine, and writing the copy and the project's data to the temporary input and data
 * files. The setters, called before createInput, decide which rewrites happen. linuxServer turns
 * dump file names to forward slashes and line endings to LF. binDirectory appends a Python driver
 * path to oc20, m3gnet and chgnet pair styles. The GNN directories remap local model paths in
 * pair_coeff to remote ones, and the SSHServer overloads derive those paths from the server's work
 * directory.
 */
package jalvazo.run.lammps;

import jalvazo.com.env.Environments;
import jalvazo.com.ssh.SSHData;
import jalvazo.com.ssh.SSHServer;
import jalvazo.com.ssh.job.SSHJobUnit;
import jalvazo.input.lammps.LMCommand;
import jalvazo.input.lammps.LMInput;
import jalvazo.input.lammps.data.LMData;
import jalvazo.input.lammps.gnn.CHGNetModelType;
import jalvazo.input.lammps.gnn.M3GNetModelType;
import jalvazo.input.lammps.gnn.SevenNetModelType;
import jalvazo.project.lammps.LMProject;
import jalvazo.run.FXInputFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public final class LMFXInputFactory extends FXInputFactory<LMProject, LMInput> {

    /**
     * When true, dump file names get forward slashes and the written files get LF line endings.
     */
    private boolean linuxServer;

    /**
     * Directory whose driver path is appended to oc20, m3gnet and chgnet pair_style commands; null
     * or empty skips that rewrite.
     */
    private String binDirectory;

    /**
     * This and the next two fields hold the directories that replace the local model directory in
     * pair_coeff paths, one per GNN family. Null or empty means no remapping for that family.
     */
    private String m3gnetDirectory;
    
    private String chgnetDirectory;

    private String sevennetDirectory;

    public LMFXInputFactory() {
        super();

        this.linuxServer = false;
        this.binDirectory = null;
        this.m3gnetDirectory = null;
        this.chgnetDirectory = null;
        this.sevennetDirectory = null;
    }

    public boolean isLinuxServer() {
        return this.linuxServer;
    }

    public void setLinuxServer(boolean linuxServer) {
        this.linuxServer = linuxServer;
    }

    public void setBinDirectory(String binDirectory) {
        this.binDirectory = binDirectory == null ? null : binDirectory.trim();
    }

    /**
     * A missing server, server data or work directory clears the setting; otherwise SSHJobUnit
     * derives the path from the work directory. The cast selects the String overload, since a bare
     * null would be ambiguous between the two setters.
     */
    public void setBinDirectory(SSHServer sshServer) {
        SSHData sshData = sshServer == null ? null : sshServer.getData();
        String workDir = sshData == null ? null : sshData.getWorkDir();
        if (workDir == null || workDir.isEmpty()) {
            this.setBinDirectory((String) null);
            return;
        }

        String binDir = SSHJobUnit.getBinaryDirectoryPath(workDir);
        this.setBinDirectory(binDir);
    }

    public void setM3GNetDirectory(String m3gnetDirectory) {
        this.m3gnetDirectory = m3gnetDirectory == null ? null : m3gnetDirectory.trim();
    }

    public void setM3GNetDirectory(SSHServer sshServer) {
        this.setM3GNetDirectory(this.convertDirectoryName(sshServer, M3GNetModelType.nameOfAdditionalDirectory()));
    }

    public void setCHGNetDirectory(String chgnetDirectory) {
        this.chgnetDirectory = chgnetDirectory == null ? null : chgnetDirectory.trim();
    }

    public void setCHGNetDirectory(SSHServer sshServer) {
        this.setCHGNetDirectory(this.convertDirectoryName(sshServer, CHGNetModelType.nameOfAdditionalDirectory()));
    }

    public void setSevenNetDirectory(String sevennetDirectory) { 
        this.sevennetDirectory = sevennetDirectory == null ? null : sevennetDirectory.trim();
    }

    public void setSevenNetDirectory(SSHServer sshServer) {
        this.setSevenNetDirectory(this.convertDirectoryName(sshServer, SevenNetModelType.nameOfAdditionalDirectory()));
    }

    /**
     * Joins the work directory directly with projectsName/systemName/dirName, with no separator
     * added after the work directory. For example, work directory W, projects name P, system name
     * S and dirName D give "WP/S/D". Returns null if the work directory or dirName is missing.
     */
    private String convertDirectoryName(SSHServer sshServer, String dirName) {
        SSHData sshData = sshServer == null ? null : sshServer.getData();
        String workDir = sshData == null ? null : sshData.getWorkDir();
        if (workDir == null || workDir.isEmpty()) {
            return null;
        }

        String name = this.nameOfGNNDirectory(dirName);
        if (name == null || name.isEmpty()) {
            return null;
        } else {
            return workDir + name;
        }
    }

    private String nameOfGNNDirectory(String gnnName) {
        if (gnnName == null || gnnName.isEmpty()) {
            return null;
        }

        return Environments.getFilePaths().getProjectsName() + "/" + Environments.getFilePaths().getSystemName() + "/"
                + gnnName;
    }

    /**
     * Rewrites go to input.copy(), which is returned and written to the temporary input file. A
     * missing directory or file name only skips writing that file; the rewrites still happen.
     */
    @Override
    protected LMInput createInput(LMProject project) {
        if (project == null) {
            return null;
        }

        LMInput input = project.getInput();
        if (input == null) {
            return null;
        }

        File directory = project.getDirectory();

        String inpName = project.getTemporaryInpFileName();
        inpName = inpName == null ? null : inpName.trim();
        String datName = project.getTemporaryDatFileName();
        datName = datName == null ? null : datName.trim();

        File inpFile = null;
        if (directory != null && inpName != null && !inpName.isEmpty()) {
            inpFile = new File(directory, inpName);
        }

        File datFile = null;
        if (directory != null && datName != null && !datName.isEmpty()) {
            datFile = new File(directory, datName);
        }

        LMInput inputCopy = input.copy();

        // Taken once, before any edit. Each rewrite below removes a command and inserts its
        // replacement at the same index, so the count and the indexes already found stay valid.
        int numComm = inputCopy.numCommands();

        int indexReadData = inputCopy.indexOfCommand("read_data");
        // The read_data command is replaced at the same position by "read_data " plus the
        // temporary data file name. For example, with datName "tmp.data" it becomes "read_data
        // tmp.data".
        if (indexReadData >= 0 && indexReadData < numComm && datName != null && !datName.isEmpty()) {
            inputCopy.removeCommand(indexReadData);
            inputCopy.addCommand(indexReadData, "read_data " + datName);
        }

        if (this.linuxServer) {

            int[] indexes = inputCopy.indexesOfCommand("dump");

            if (indexes != null && indexes.length > 0) {
                for (int index : indexes) {

                    if (index >= 0 && numComm > index) {
                        LMCommand command = inputCopy.getCommand(index);
                        if (command == null) {
                            continue;
                        }

                        String key = command.getKey();
                        if (key == null || key.isEmpty()) {
                            continue;
                        }

                        String[] values = command.getValues();
                        // In a LAMMPS dump command the values after the key are ID, group, style,
                        // N and file, so the file name is the fifth value. Shorter commands are
                        // skipped.
                        if (values == null || values.length <= 4) {
                            continue;
                        }

                        // dump file name uses Unix separators on the server
                        String name = values[4];
                        if (name != null) {
                            values[4] = name.replace('\\', '/');
                        }

                        inputCopy.removeCommand(index);
                        inputCopy.addCommand(index, new LMCommand(key, values));
                    }
                }
            }
        }

        // Example: with binDirectory B and pair_style values "m3gnet", the new values are "m3gnet
        // B/m3gnet". e3gnn and other styles get no driver and are left as they are.
        if (this.binDirectory != null && !this.binDirectory.isEmpty()) {
            int[] indexes = inputCopy.indexesOfCommand("pair_style");

            if (indexes != null && indexes.length > 0) {
                for (int index : indexes) {

                    if (index >= 0 && numComm > index) {
                        LMCommand command = inputCopy.getCommand(index);
                        if (command == null) {
                            continue;
                        }

                        String key = command.getKey();
                        if (key == null || key.isEmpty()) {
                            continue;
                        }

                        String[] values = command.getValues();
                        if (values == null || values.length < 1) {
                            continue;
                        }

                        String pythonDriver = null;
                        if (values[0] != null) {
                            if ("oc20".equals(values[0]) || values[0].startsWith("oc20/")) {
                                pythonDriver = "/oc20driver";
                            } else if ("m3gnet".equals(values[0]) || values[0].startsWith("m3gnet/")) {
                                pythonDriver = "/m3gnet";
                            } else if ("chgnet".equals(values[0]) || values[0].startsWith("chgnet/")) {
                                pythonDriver = "/chgnet";
                            }
                        }
                        if (pythonDriver == null || pythonDriver.isEmpty()) {
                            continue;
                        }

                        // append the path of the python driver as the last value
                        String[] values2 = new String[values.length + 1];
                        for (int i = 0; i < values.length; i++) {
                            values2[i] = values[i];
                        }
                        values2[values.length] = this.binDirectory + pythonDriver;

                        inputCopy.removeCommand(index);
                        inputCopy.addCommand(index, new LMCommand(key, values2));
                    }
                }
            }
        }

        // The pair_style command decides the GNN family, and so both the remote directory and the
        // local model directory used for every pair_coeff. Other styles leave gnnDirPath null,
        // which skips the remapping.
        if ((this.m3gnetDirectory != null && !this.m3gnetDirectory.isEmpty()) ||
            (this.chgnetDirectory != null && !this.chgnetDirectory.isEmpty()) ||
            (this.sevennetDirectory != null && !this.sevennetDirectory.isEmpty())) {

            boolean isCHGNet = false;
            boolean isSevenNet = false;

            String gnnDirPath = null;
            File gnnDirectory = null;

            LMCommand pairStyleCommand = inputCopy.getCommand("pair_style");
            String pairStyleValue = pairStyleCommand == null ? null : pairStyleCommand.getValue();
            if (pairStyleValue != null) {
                if ("m3gnet".equals(pairStyleValue) || pairStyleValue.startsWith("m3gnet/")) {
                    gnnDirPath = this.m3gnetDirectory;
                    gnnDirectory = M3GNetModelType.getAdditionalDirectory();
                } else if ("chgnet".equals(pairStyleValue) || pairStyleValue.startsWith("chgnet/")) {
                    isCHGNet = true;
                    gnnDirPath = this.chgnetDirectory;
                    gnnDirectory = CHGNetModelType.getAdditionalDirectory();
                } else if ("e3gnn".equals(pairStyleValue) || pairStyleValue.startsWith("e3gnn/")) {
                    isSevenNet = true;
                    gnnDirPath = this.sevennetDirectory;
                    gnnDirectory = SevenNetModelType.getAdditionalDirectory();
                }
            }

            if ((gnnDirPath != null && !gnnDirPath.isEmpty()) && gnnDirectory != null) {

                int[] indexes = inputCopy.indexesOfCommand("pair_coeff");

                if (indexes != null && indexes.length > 0) {
                    for (int index : indexes) {

                        if (index >= 0 && numComm > index) {
                            LMCommand command = inputCopy.getCommand(index);
                            if (command == null) {
                                continue;
                            }

                            String key = command.getKey();
                            if (key == null || key.isEmpty()) {
                                continue;
                            }

                            String[] values = command.getValues();
                            // The first model path is at index 2 or later, so commands with two or
                            // fewer values are skipped.
                            if (values == null || values.length <= 2) {
                                continue;
                            }
                            
                            // range of values holding model file paths
                            int pathIndexStart = 0;
                            int pathIndexEnd = -1;
                            if (isCHGNet) {
                                if (!"path".equals(values[2]) || values.length <= 3) {
                                    continue;
                                }
                                pathIndexStart = 3;
                                pathIndexEnd = 3;
                            } else if (isSevenNet) {
                                int numModels = 0;
                                try {
                                    numModels = Integer.parseInt(values[2]);
                                } catch (Exception ex) {
                                    numModels = 0;
                                }
                                if (numModels > 0) {
                                    if (values.length <= 3) {
                                        continue;
                                    }
                                    pathIndexStart = 3;
                                    pathIndexEnd = Math.min(2 + numModels, values.length - 1);
                                } else {
                                    pathIndexStart = 2;
                                    pathIndexEnd = 2;
                                }
                            } else {
                                pathIndexStart = 2;
                                pathIndexEnd = 2;
                            }

                            boolean commandChanged = false;
                            for (int pathIndex = pathIndexStart; pathIndex <= pathIndexEnd; pathIndex++) {

                                // Only paths to files that exist on this machine are remapped. An
                                // exception from exists() is printed and that path is skipped.
                                String path = values[pathIndex];
                                File file = path == null ? null : new File(path);

                                try {
                                    if (file == null || !file.exists()) {
                                        continue;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    continue;
                                }

                                // For SevenNet the model sits one folder deeper, so that folder's
                                // name is kept and its parent is compared instead. For example,
                                // G/x/model.pth with gnnDirectory G becomes
                                // gnnDirPath/x/model.pth, while for the other families G/model.pth
                                // becomes gnnDirPath/model.pth.
                                File parent = file.getParentFile();
                                String sevenNetName = null;
                                if (isSevenNet) {
                                    sevenNetName = parent == null ? null : parent.getName();
                                    parent = parent == null ? null : parent.getParentFile();
                                }

                                // File.equals compares path names, not resolved locations, so a
                                // path written differently to the same folder is left unchanged.
                                if (parent != null && gnnDirectory.equals(parent)) {

                                    String name = file.getName();
                                    if (sevenNetName != null && !sevenNetName.isEmpty() &&
                                        name != null && !name.isEmpty()) {
                                        name = sevenNetName + "/" + name;
                                    }

                                    if (name != null && !name.isEmpty()) {
                                        values[pathIndex] = gnnDirPath + "/" + name;
                                        commandChanged = true;
                                    }
                                }
                            }

                            // Only a command with at least one remapped path is replaced.
                            if (commandChanged) {
                                inputCopy.removeCommand(index);
                                inputCopy.addCommand(index, new LMCommand(key, values));
                            }
                        }
                    }
                }
            }
        }

        if (inputCopy != null && inpFile != null) {
            this.writeObject(inputCopy, inpFile);
        }

        // The data file is written from the project input's data, not from the edited copy.
        LMData data = input.getData();
        if (data != null && datFile != null) {
            this.writeObject(data, datFile);
        }

        return inputCopy;
    }

    /**
     * Writes obj.toString() to file, replacing any earlier content. An IOException is printed and
     * not passed on, so callers cannot detect a failed write.
     */
    private void writeObject(Object obj, File file) {
        if (obj == null || file == null) {
            return;
        }

        String content = obj.toString();
        if (this.linuxServer && content != null && !content.isEmpty()) {
            // "\r\n" is replaced before a lone "\r" so a Windows line ending becomes a single
            // "\n"; in the other order "a\r\nb" would become "a\n\nb".
            content = content.replace("\r\n", "\n");
            content = content.replace("\r", "\n");
        }

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            if (content != null) {
                writer.print(content);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
