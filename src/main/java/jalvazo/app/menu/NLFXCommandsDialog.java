/*
 * Builds a grid with one label and one text field for each LMRunningCommandType, each field
 * prefilled with that type's current command. On OK it writes every field back to its type.
 */
package jalvazo.app.menu;

import jalvazo.run.lammps.LMRunningCommandType;

import java.util.EnumMap;
import java.util.Map;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * The dialog of the program commands: one field per LMRunningCommandType.
 */
public class NLFXCommandsDialog {

    private Dialog<ButtonType> dialog;

    private Map<LMRunningCommandType, TextField> fields;

    public NLFXCommandsDialog() {
        // EnumMap keeps its entries in the enum's declaration order, so save writes them in the
        // same order as the rows.
        this.fields = new EnumMap<>(LMRunningCommandType.class);

        GridPane grid = new GridPane();
        grid.setHgap(8.0);
        grid.setVgap(8.0);
        for (LMRunningCommandType commandType : LMRunningCommandType.values()) {
            TextField field = new TextField(commandType.getCommand());
            field.setPrefColumnCount(30);
            this.fields.put(commandType, field);
            // The row index is the map size after the put, minus one: 0 for the first type and 1
            // for the second, so rows follow the loop order.
            grid.addRow(this.fields.size() - 1, new Label(commandType.name()), field);
        }

        this.dialog = new Dialog<>();
        this.dialog.setTitle("Commands");
        this.dialog.setHeaderText("Commands of the programs (blank gives the default)");
        this.dialog.getDialogPane().setContent(grid);
        this.dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
    }

    public void showAndSave() {
        // A dialog closed without a button gives an empty Optional, which is treated as Cancel.
        if (this.dialog.showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK) {
            this.save();
        }
    }

    protected TextField getField(LMRunningCommandType commandType) {
        return this.fields.get(commandType);
    }

    /**
     * Stores each field as its command; a blank field removes the setting.
     */
    protected void save() {
        // Every field is written, including fields the user did not change.
        this.fields.forEach((commandType, field) -> commandType.setCommand(field.getText()));
    }
}
