/*
 * Dialog that edits a list of raw name entries and returns them in list order as an array on OK,
 * or null otherwise. Each entry uses the raw form of NLFXNewNameDialog: it is shown through
 * extractName and rebuilt through toRawName, so a rename keeps the reference part. Add opens a
 * nested NLFXNewNameDialog whose test is this dialog's isAcceptableName, so names already in the
 * list are refused there too. Call setAcceptableName and setRefNames before the user adds or
 * renames, and addName to fill the first list.
 */
package jalvazo.app.ssh;

import jalvazo.app.NLFXMain;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * Edits a list of names: reorder, add, remove and rename. The result holds the raw text of each
 * entry (see NLFXNewNameDialog): an added entry carries its reference, a renamed one its old name.
 */
public class NLFXEditNameDialog extends Dialog<String[]> {

    /**
     * The long and short labels used in titles, and passed on to the nested new-name dialog.
     */
    private String text;

    private String shortText;

    private Predicate<String> acceptableName;

    /**
     * References offered when adding; renameName also uses them to spot an entry that is itself a
     * reference.
     */
    private String[] refNames;

    protected ListView<String> nameList;

    public NLFXEditNameDialog(String text, String shortText) {
        this.text = text;
        this.shortText = shortText;
        this.acceptableName = null;
        this.refNames = new String[0];

        this.nameList = new ListView<>();
        this.nameList.setEditable(true);
        this.nameList.setPrefSize(260.0, 240.0);
        // Cells show only the name part. fromString returns the typed text unchanged, and the
        // commit handler builds the raw form.
        this.nameList.setCellFactory(TextFieldListCell.forListView(new StringConverter<String>() {
            @Override
            public String toString(String rawName) {
                return NLFXNewNameDialog.extractName(rawName);
            }

            @Override
            public String fromString(String name) {
                return name;
            }
        }));
        // Replacing the handler drops the list's own write-back, so only renameName decides
        // whether the entry changes.
        this.nameList.setOnEditCommit((event) -> {
            this.renameName(event.getIndex(), event.getNewValue());
            // The cell shows the typed text after the commit; a refused name goes back to the entry.
            Platform.runLater(() -> this.nameList.refresh());
        });

        Button addButton = new Button("Add...");
        addButton.setOnAction((event) -> this.showNewNameDialog());
        Button renameButton = new Button("Rename");
        // With no selection the index is -1, so no edit starts.
        renameButton.setOnAction((event) -> this.nameList.edit(this.getSelectedIndex()));
        Button removeButton = new Button("Remove");
        // A -1 selection does nothing, because of the range checks in removeName and moveName.
        removeButton.setOnAction((event) -> this.removeName(this.getSelectedIndex()));
        Button upButton = new Button("Up");
        upButton.setOnAction((event) -> this.moveName(this.getSelectedIndex(), -1));
        Button downButton = new Button("Down");
        downButton.setOnAction((event) -> this.moveName(this.getSelectedIndex(), 1));

        VBox buttonBox = new VBox(8.0, addButton, renameButton, removeButton, upButton, downButton);
        // Unbounded max width lets the VBox stretch every button to the widest one.
        for (Button button : new Button[] { addButton, renameButton, removeButton, upButton, downButton }) {
            button.setMaxWidth(Double.MAX_VALUE);
        }

        this.setTitle("Edit " + text + "s");
        this.setHeaderText("Reorder, add, remove or rename (double-click) the " + shortText + "s.");
        this.getDialogPane().setContent(new HBox(8.0, this.nameList, buttonBox));
        this.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        NLFXMain.initializeStyleSheets(this);
        NLFXMain.initializeDialogOwner(this);

        this.setResultConverter((buttonType) -> {
            if (buttonType != ButtonType.OK) {
                return null;
            }

            // Entries come back in raw form, references included; the caller splits them with
            // extractName and extractRefName.
            return this.nameList.getItems().toArray(new String[this.nameList.getItems().size()]);
        });
    }

    public void setAcceptableName(Predicate<String> acceptableName) {
        this.acceptableName = acceptableName;
    }

    public void setRefNames(String[] refNames) {
        // The array is cloned, so later changes to the caller's array do not alter the offered
        // references.
        this.refNames = refNames == null ? new String[0] : refNames.clone();
    }

    public void addName(String name) {
        // Blank or null names are dropped; others are stored trimmed, with no duplicate or
        // predicate check.
        name = name == null ? null : name.trim();
        if (name == null || name.isEmpty()) {
            return;
        }

        this.nameList.getItems().add(name);
    }

    private int getSelectedIndex() {
        return this.nameList.getSelectionModel().getSelectedIndex();
    }

    /**
     * Accepted names are new to the list.
     */
    private boolean isAcceptableName(String name) {
        // Compares the trimmed name with the name part of each entry, the one being renamed
        // included, so renaming "a" to "a" is refused and changes nothing.
        for (String rawName : this.nameList.getItems()) {
            if (NLFXNewNameDialog.extractName(rawName).equals(name == null ? null : name.trim())) {
                return false;
            }
        }

        return NLFXNewNameDialog.isAcceptableName(this.acceptableName, name);
    }

    private void showNewNameDialog() {
        NLFXNewNameDialog newNameDialog = new NLFXNewNameDialog(this.text, this.shortText);
        // The nested dialog tests against this list, so its OK stays disabled for a name already
        // here.
        newNameDialog.setAcceptableName((name) -> this.isAcceptableName(name));
        newNameDialog.setRefNames(this.refNames);

        Optional<String> optName = newNameDialog.showAndWait();
        if (optName.isPresent()) {
            // The added text may carry a reference part.
            this.nameList.getItems().add(optName.get());
        }
    }

    /**
     * Renames an entry; a renamed entry keeps its reference, or takes its old name as one when that
     * is a reference name.
     */
    protected void renameName(int index, String name) {
        if (index < 0 || index >= this.nameList.getItems().size() || !this.isAcceptableName(name)) {
            return;
        }

        String rawName = this.nameList.getItems().get(index);
        String refName = NLFXNewNameDialog.extractRefName(rawName);
        // Example: with refNames {"base"}, the entry "base" renamed to "mine" becomes
        // "mine\nbase". The entry "x\nbase" renamed to "y" becomes "y\nbase". A plain "z" not in
        // refNames becomes just the new name.
        if (refName == null && Arrays.asList(this.refNames).contains(rawName)) {
            refName = rawName;
        }

        this.nameList.getItems().set(index, NLFXNewNameDialog.toRawName(name, refName));
    }

    protected void removeName(int index) {
        if (index >= 0 && index < this.nameList.getItems().size()) {
            this.nameList.getItems().remove(index);
        }
    }

    protected void moveName(int index, int step) {
        int newIndex = index + step;
        // Both ends must be in range, so moving the first entry up or the last down does nothing.
        if (index < 0 || index >= this.nameList.getItems().size() || newIndex < 0
                || newIndex >= this.nameList.getItems().size()) {
            return;
        }

        // Removes and then inserts at newIndex; with a step of 1 or -1 this swaps neighbours, and
        // the selection follows the moved entry.
        this.nameList.getItems().add(newIndex, this.nameList.getItems().remove(index));
        this.nameList.getSelectionModel().clearAndSelect(newIndex);
    }

    public static boolean equalsNames(String[] names1, String[] names2) {
        // Compares in order and exactly, so two null arrays are equal and a changed reference part
        // counts as a difference.
        return Arrays.equals(names1, names2);
    }
}
