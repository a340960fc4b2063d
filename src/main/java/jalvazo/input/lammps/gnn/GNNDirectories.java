package jalvazo.input.lammps.gnn;

import jalvazo.com.env.Environments;

import java.io.File;

/**
 * The folders of the GNN models: projects/system/name, made when missing.
 */
final class GNNDirectories {

    private GNNDirectories() {
    }

    static File getDirectory(String name) {
        File dir = new File(Environments.getProjectsPathRegular(), Environments.getFilePaths().getSystemName());
        dir = new File(dir, name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        return dir.getAbsoluteFile();
    }
}
