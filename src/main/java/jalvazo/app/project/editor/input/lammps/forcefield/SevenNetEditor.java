/*
 * Builds the model panel of a force-field editor. A combo, a parallel toggle, an info button and a
 * read-only text area are created empty and handed to SevenNetSetupper, whose setup fills and
 * wires them against the input. The onEdited listeners are attached only after setup, so values
 * set during setup do not fire them. Each later change posts onEdited to the FX thread through
 * Platform.runLater instead of running it inside the listener. The result stacks the labelled row
 * above the text area.
 */
package jalvazo.app.project.editor.input.lammps.forcefield;

import jalvazo.app.NLFXMainController;
import jalvazo.input.lammps.LMInput;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * The SevenNet force-field editor of a LAMMPS input.
 */
public final class SevenNetEditor {

    /**
     * Holds only the static create, so no instance is ever made.
     */
    private SevenNetEditor() {
    }

    /**
     * The SevenNet controls, set up on the input by SevenNetSetupper; onEdited runs after each
     * change of the model or of the parallel toggle.
     */
    public static Node create(NLFXMainController mainController, LMInput input, Runnable onEdited) {
        ComboBox<String> sevenCombo = new ComboBox<>();
        ToggleButton sevenMpiToggle = new ToggleButton();
        Button sevenInfoButton = new Button();
        TextArea sevenArea = new TextArea();
        sevenArea.setEditable(false);
        sevenArea.setPrefRowCount(5);

        new SevenNetSetupper(mainController, input, sevenCombo, sevenMpiToggle, sevenInfoButton, sevenArea).setup();

        if (onEdited != null) {
            sevenCombo.valueProperty().addListener((o) -> Platform.runLater(onEdited));
            sevenMpiToggle.selectedProperty().addListener((o) -> Platform.runLater(onEdited));
        }

        HBox row = new HBox(8.0, new Label("SevenNet model"), sevenCombo, new Label("parallel"), sevenMpiToggle,
                sevenInfoButton);
        row.setAlignment(Pos.CENTER_LEFT);
        return new VBox(8.0, row, sevenArea);
    }
}
