package jalvazo.project.property.slhmc;

/**
 * Gives the data of one kind of an SLHMC project, made once.
 */
public abstract class HMCProjectAbstractDataFactory<PD extends HMCProjectAbstractData> {

    private PD projectData;

    protected HMCProjectAbstractDataFactory() {
        this.projectData = null;
    }

    public synchronized PD getProjectData() {
        if (this.projectData == null) {
            this.projectData = this.createProjectData();
        }

        return this.projectData;
    }

    protected abstract PD createProjectData();
}
