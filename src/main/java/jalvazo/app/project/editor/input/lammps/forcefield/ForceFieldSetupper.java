package jalvazo.app.project.editor.input.lammps.forcefield;

import jalvazo.app.NLFXMainController;
import jalvazo.input.lammps.LMInput;
import jalvazo.input.lammps.data.LMData;

/**
 * Sets up the controls of one force field and writes its pair commands into the input.
 */
public abstract class ForceFieldSetupper {

    protected NLFXMainController mainController;

    protected LMInput input;

    protected ForceFieldSetupper(NLFXMainController mainController, LMInput input) {
        this.mainController = mainController;
        this.input = input;
    }

    protected abstract void setup();

    protected abstract void modifyPairStyle();

    /**
     * The elements of the data's atom types in type order, each after a space (" Si O"); null
     * without data.
     */
    protected String mapElements() {
        LMData data = this.input == null ? null : this.input.getData();
        String[] elements = data == null ? null : data.getElements();
        if (elements == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (String element : elements) {
            builder.append(" ").append(element == null || element.isEmpty() ? "NULL" : element);
        }

        return builder.toString();
    }
}
