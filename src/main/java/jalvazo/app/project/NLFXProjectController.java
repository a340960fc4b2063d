/*
 * Decides which kind of project a folder holds and builds the matching view for one project tab.
 * open checks for the run-info file first and the input file second, so a folder holding both
 * opens as the HMCProjectProperty kind. It returns null for a null path, a path that is not a
 * folder, or a folder with neither file. The constructor keeps the main controller and the folder,
 * then builds either an LMProject with an NLFXLMProjectView or an HMCProjectProperty with an
 * NLFXHMCProjectView, and keeps the view's node for getNode.
 */
package jalvazo.app.project;

import jalvazo.app.NLFXMainController;
import jalvazo.project.lammps.LMProject;
import jalvazo.project.property.slhmc.HMCProjectProperty;

import java.io.File;

import javafx.scene.Node;

/**
 * The body of one project tab: an SLHMC project (slhmc.runinfo) or a LAMMPS one (lammps.inp).
 */
public class NLFXProjectController {

    private NLFXMainController mainController;

    private File directory;

    private LMProject lmProject;

    private Node node;

    /**
     * The controller of the project in the folder, or null when it holds no project.
     */
    public static NLFXProjectController open(NLFXMainController mainController, File directory) {
        if (directory == null || !directory.isDirectory()) {
            return null;
        }

        if (new File(directory, HMCProjectProperty.RUNINFO_NAME).isFile()) {
            return new NLFXProjectController(mainController, directory, false);
        } else if (new File(directory, LMProject.INPUT_NAME).isFile()) {
            return new NLFXProjectController(mainController, directory, true);
        }

        System.out.println("[Project] no project in " + directory.getPath());
        return null;
    }

    /**
     * The lammps flag picks the project kind. Being protected, it can be called from this package
     * or a subclass without open's checks, so a null directory is refused here as well.
     */
    protected NLFXProjectController(NLFXMainController mainController, File directory, boolean lammps) {
        if (directory == null) {
            throw new IllegalArgumentException("directory is null.");
        }

        this.mainController = mainController;
        this.directory = directory;

        if (lammps) {
            this.lmProject = new LMProject(directory);
            // mainController and directory are assigned before the view is built from this
            // controller, so those getters already answer while the view is being made; node is
            // still null until getNode's value comes back.
            this.node = new NLFXLMProjectView(this, this.lmProject).getNode();
        } else {
            this.lmProject = null;
            // lmProject is left null on this branch, which is how getLMProject tells the two kinds
            // apart.
            this.node = new NLFXHMCProjectView(this, new HMCProjectProperty(directory)).getNode();
        }
    }

    public NLFXMainController getMainController() {
        return this.mainController;
    }

    public File getDirectory() {
        return this.directory;
    }

    /**
     * The LAMMPS project, or null for an SLHMC one.
     */
    public LMProject getLMProject() {
        return this.lmProject;
    }

    public Node getNode() {
        return this.node;
    }
}
