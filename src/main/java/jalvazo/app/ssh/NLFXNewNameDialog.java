/*
 * Dialog for one new name plus an optional reference to copy from. Its result is raw text built by
 * toRawName, and the static helpers encode and decode that form for NLFXEditNameDialog as well. OK
 * stays disabled until the typed name passes isAcceptableName, which is checked again on every
 * text change. The reference row appears only when setRefNames gave at least one name, and the
 * combo is usable only while the check box is ticked.
 */
package jalvazo.app.ssh;

import jalvazo.app.NLFXMain;

import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Asks a new name, and optionally a reference to copy. The result is the raw text: the name, then,
 * when a reference was picked, a line break and the reference. A name never holds a line break.
 */
public class NLFXNewNameDialog extends Dialog<String> {

    /**
     * Joins name and reference. Names holding it are refused, so splitting at the first one is
     * never ambiguous.
     */
    private static final String SEPARATOR = "\n";

    private Predicate<String> acceptableName;

    protected TextField nameField;

    protected CheckBox refCheck;

    protected ComboBox<String> refCombo;

    public NLFXNewNameDialog(String text, String shortText) {
        text = text == null ? "" : text.trim();
        shortText = shortText == null ? "" : shortText.trim();

        this.acceptableName = null;
        this.nameField = new TextField();
        this.refCheck = new CheckBox("Copy from");
        this.refCombo = new ComboBox<>();
        // The binding keeps the combo disabled whenever the box is unticked.
        this.refCombo.disableProperty().bind(this.refCheck.selectedProperty().not());

        GridPane gridPane = new GridPane();
        gridPane.setHgap(8.0);
        gridPane.setVgap(8.0);
        gridPane.addRow(0, new Label("Name of " + shortText), this.nameField);
        gridPane.addRow(1, this.refCheck, this.refCombo);
        // Hides the reference row until names are supplied.
        this.setRefNames(null);

        this.setTitle("New " + text);
        this.setHeaderText("Add a new " + text + ".");
        this.getDialogPane().setContent(gridPane);
        this.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        NLFXMain.initializeStyleSheets(this);
        NLFXMain.initializeDialogOwner(this);

        this.setOnShown((event) -> this.nameField.requestFocus());

        Node okButton = this.getDialogPane().lookupButton(ButtonType.OK);
        // Starts disabled because an empty field is never acceptable. A predicate set later is not
        // applied until the text changes.
        okButton.setDisable(true);
        this.nameField.textProperty().addListener((observable) -> {
            okButton.setDisable(!isAcceptableName(this.acceptableName, this.nameField.getText()));
        });

        this.setResultConverter((buttonType) -> {
            if (buttonType != ButtonType.OK) {
                return null;
            }

            // An unticked box drops the reference even when the combo still holds a value.
            String refName = this.refCheck.isSelected() ? this.refCombo.getValue() : null;
            return toRawName(this.nameField.getText(), refName);
        });
    }

    public void setAcceptableName(Predicate<String> acceptableName) {
        this.acceptableName = acceptableName;
    }

    public void setRefNames(String[] refNames) {
        this.refCombo.getItems().setAll(refNames == null ? new String[0] : refNames);
        // Preselects the first reference, so ticking the box at once yields a value.
        this.refCombo.getSelectionModel().selectFirst();
        for (Node node : new Node[] { this.refCheck, this.refCombo }) {
            node.setVisible(!this.refCombo.getItems().isEmpty());
            // Unmanaged nodes take no grid space, so the hidden row collapses.
            node.setManaged(node.isVisible());
        }
    }

    /**
     * True for a name without line breaks that the predicate (when set) accepts.
     */
    protected static boolean isAcceptableName(Predicate<String> acceptableName, String name) {
        name = name == null ? null : name.trim();
        // The name is trimmed first, so "  " is refused and " a " is tested as "a".
        if (name == null || name.isEmpty() || name.contains(SEPARATOR)) {
            return false;
        }

        return acceptableName == null || acceptableName.test(name);
    }

    protected static String toRawName(String name, String refName) {
        name = name == null ? null : name.trim();
        refName = refName == null ? null : refName.trim();
        // No reference part is added when the reference is null, blank or equal to the name. For
        // example, ("b", "b") gives "b", and (" a ", "b") gives "a\nb".
        if (name == null || refName == null || refName.isEmpty() || refName.equals(name)) {
            return name;
        }

        return name + SEPARATOR + refName;
    }

    public static String extractName(String rawName) {
        if (rawName == null) {
            return null;
        }

        int index = rawName.indexOf(SEPARATOR);
        // "a\nb" gives "a"; text without a break comes back whole, trimmed.
        return (index < 0 ? rawName : rawName.substring(0, index)).trim();
    }

    public static String extractRefName(String rawName) {
        // No break gives null, which renameName uses to tell plain entries apart; "a\nb" gives
        // "b".
        int index = rawName == null ? -1 : rawName.indexOf(SEPARATOR);
        if (index < 0) {
            return null;
        }

        return rawName.substring(index + SEPARATOR.length()).trim();
    }
}
