package jalvazo.run;

/**
 * Writes the input files of a run of a project.
 */
public abstract class FXInputFactory<P, I> {

    protected FXInputFactory() {
    }

    protected abstract I createInput(P project);

    /**
     * Writes the input of the project; null when it can't.
     */
    public I create(P project) {
        return this.createInput(project);
    }
}
