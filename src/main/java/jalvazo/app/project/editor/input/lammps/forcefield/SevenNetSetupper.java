/*
 * Connects four JavaFX controls to a LAMMPS input so the user can choose an e3gnn pair style: a
 * combo box of model names, a toggle for the parallel variant, a button that opens a web page, and
 * a text area of notes. Data moves both ways. Edits in the combo or the toggle call
 * modifyPairStyle, which rewrites the pair_style and pair_coeff commands. The input's refresh
 * callback reads those commands back into the two controls. The shared busyInput flag stops that
 * read-back from triggering another write. The constructor registers the refresh callback; setup
 * must be called afterwards to install the control handlers.
 */
package jalvazo.app.project.editor.input.lammps.forcefield;

import jalvazo.app.NLFXMainController;
import jalvazo.com.svg.SVGLibrary;
import jalvazo.com.ui.ToggleGraphics;
import jalvazo.input.lammps.LMCommand;
import jalvazo.input.lammps.LMInput;
import jalvazo.input.lammps.gnn.SevenNetModelType;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;

public class SevenNetSetupper extends ForceFieldSetupper {

    private static final String SEVENNET_URL = "https://github.com/MDIL-SNU/SevenNet"; // URL
    /**
     * A transparent base hides the button's own background, so only the yes/no graphic set by
     * updateGraphicsOfSevenMpiToggle is visible.
     */
    private static final String TOGGLE_STYLE = "-fx-base: transparent"; // StyleText

    private static final String TOGGLE_STYLE_YES = "toggle-graphic-on"; // StyleText
    private static final String TOGGLE_STYLE_NO = "toggle-graphic-off"; // StyleText

    private static final double TOGGLE_WIDTH = 200.0; // graphic size
    private static final double TOGGLE_HEIGHT = 24.0; // graphic size

    private static final double HELP_GRAPHIC_SIZE = 20.0; // graphic size
    private static final String HELP_GRAPHIC_CLASS = "help-button"; // StyleText

    private ComboBox<String> sevenCombo;

    private ToggleButton sevenMpiToggle;

    private Button sevenInfoButton;

    private TextArea sevenArea;

    /**
     * True only while the refresh callback is copying command values into the controls. The combo
     * and toggle handlers check it and skip modifyPairStyle, so a refresh never rewrites the
     * commands it is reading.
     */
    private boolean busyInput;

    protected SevenNetSetupper(NLFXMainController mainController, LMInput input, ComboBox<String> sevenCombo,
            ToggleButton sevenMpiToggle, Button sevenInfoButton, TextArea sevenArea) {
        super(mainController, input);

        // Only the combo, toggle and info button are required; sevenArea may be null, and
        // setupSevenArea then does nothing.
        if (sevenCombo == null) {
            throw new IllegalArgumentException("sevenCombo is null.");
        }

        if (sevenMpiToggle == null) {
            throw new IllegalArgumentException("sevenMpiToggle is null.");
        }

        if (sevenInfoButton == null) {
            throw new IllegalArgumentException("sevenInfoButton is null.");
        }

        this.sevenCombo = sevenCombo;
        this.sevenMpiToggle = sevenMpiToggle;
        this.sevenInfoButton = sevenInfoButton;
        this.sevenArea = sevenArea;
        this.busyInput = false;

        if (this.input != null) {
            this.input.addOnCommandsRefreshed((refreshedInput) -> {
                this.busyInput = true;

                // Passing null as the fallback means the combo is cleared when the refreshed input
                // has no e3gnn pair_coeff name, instead of returning to the default model.
                this.updateValueOfSevenCombo(null);
                this.updateSelectedOfSevenMpiToggle();

                this.busyInput = false;
            });
        }
    }

    @Override
    protected void setup() {
        this.setupSevenCombo();
        this.setupSevenMpiToggle();
        this.setupSevenInfoButton();
        this.setupSevenArea();
    }

    private void setupSevenCombo() {
        if (this.sevenCombo == null) {
            return;
        }

        // The button cell and the list cells use the same renderer, so the selected value looks
        // like the entries in the popup.
        this.sevenCombo.setButtonCell(new SevenNetCell());
        this.sevenCombo.setCellFactory((listView) -> new SevenNetCell());

        SevenNetModelType.updateAdditionalModelTypes();
        this.sevenCombo.getItems().clear();
        this.initItemsOfSevenCombo();
        // The items are rebuilt each time the popup opens, so the list matches the current result
        // of SevenNetModelType.values().
        this.sevenCombo.setOnShowing((event) -> {
            this.initItemsOfSevenCombo();
        });

        // Set default value
        SevenNetModelType defModelType = SevenNetModelType.getDefaultModelType();
        String defName = defModelType == null ? null : defModelType.getName();
        // The default name is used only when the input does not already hold an e3gnn pair_coeff
        // whose model name can be read back.
        this.updateValueOfSevenCombo(defName);
        this.updateStatusOfSevenCombo();

        // The action also fires on programmatic setValue calls, which is why the busyInput check
        // is needed before writing commands.
        this.sevenCombo.setOnAction((event) -> {
            this.updateStatusOfSevenCombo();

            if (!this.busyInput) {
                this.modifyPairStyle();
            }
        });

        // When the combo becomes disabled, its status is recomputed so the red warning style is
        // removed.
        this.sevenCombo.disableProperty().addListener((o) -> {
            this.updateStatusOfSevenCombo();
        });
    }

    /**
     * Merges the model names into the existing items instead of clearing them, so the current
     * selection survives a rebuild. The LinkedHashSet keeps the order of values() and drops
     * duplicate names; names not yet present are appended at the end.
     */
    private void initItemsOfSevenCombo() {
        if (this.sevenCombo == null) {
            return;
        }

        Set<String> names = new LinkedHashSet<String>();
        for (SevenNetModelType modelType : SevenNetModelType.values()) {
            String name = modelType == null ? null : modelType.getName();
            if (name == null || name.isEmpty()) {
                continue;
            }

            names.add(name);
        }

        for (String name : names) {
            if (!this.sevenCombo.getItems().contains(name)) {
                this.sevenCombo.getItems().add(name);
            }
        }

        // Walks backwards so that removing index i does not shift the indices still to be visited.
        // Null items and names no longer offered are dropped.
        for (int i = this.sevenCombo.getItems().size() - 1; i >= 0; i--) {
            String name = this.sevenCombo.getItems().get(i);
            if (name == null || !names.contains(name)) {
                this.sevenCombo.getItems().remove(i);
            }
        }
    }

    /**
     * Recovers the model name from the pair_coeff command when pair_style is e3gnn. Serial form:
     * values[2] is the model or file path. Parallel form: values[2] is a count such as "2", and
     * the first path is in values[3]. A path like <additional directory>/M/a.pt is mapped back to
     * M when M is a known model type name.
     */
    private void updateValueOfSevenCombo(String defName) {
        if (this.sevenCombo == null) {
            return;
        }

        boolean isSevenNet = false;
        LMCommand cmdPairStyle = this.input == null ? null : this.input.getCommand("pair_style");
        String valPairStyle = cmdPairStyle == null ? null : cmdPairStyle.getValue();
        // Both the exact serial style and any "e3gnn/" variant, such as e3gnn/parallel, count as
        // this force field.
        if (valPairStyle != null && ("e3gnn".equals(valPairStyle) || valPairStyle.startsWith("e3gnn/"))) {
            isSevenNet = true;
        }

        String sevenName = null;
        if (isSevenNet) {
            LMCommand cmdPairCoeff = this.input == null ? null : this.input.getCommand("pair_coeff");
            if (cmdPairCoeff != null) {
                String[] values = cmdPairCoeff.getValues();
                if (values != null && values.length > 2) {
                    sevenName = values[2];

                    int numModels = 0;
                    try {
                        // A non-numeric token, such as a model name or a path, fails to parse and
                        // gives 0, so values[2] is kept as the name.
                        numModels = Integer.parseInt(sevenName);
                    } catch (Exception e) {
                        numModels = 0;
                    }

                    if (numModels > 0 && values.length > 3) {
                        sevenName = values[3];
                    }

                    File file = sevenName == null ? null : new File(sevenName);
                    File dir = file == null ? null : file.getParentFile();
                    File parent = dir == null ? null : dir.getParentFile();
                    // The mapping applies only when the file's grandparent is the additional
                    // directory; any other path is shown in the combo as the raw token.
                    if (parent != null && parent.equals(SevenNetModelType.getAdditionalDirectory())) {
                        String name = dir == null ? null : dir.getName();
                        SevenNetModelType modelType = name == null ? null : SevenNetModelType.valueOfName(name);
                        if (modelType != null) {
                            sevenName = name;
                        }
                    }
                }
            }
        }

        if (sevenName != null && !sevenName.isEmpty()) {
            this.sevenCombo.setValue(sevenName);
        } else {
            this.sevenCombo.setValue(defName);
        }
    }

    /**
     * While the combo is enabled, a null or whitespace-only value gives it a red base as a
     * warning. A disabled combo is never marked.
     */
    private void updateStatusOfSevenCombo() {
        if (this.sevenCombo == null) {
            return;
        }

        if (this.sevenCombo.isDisable()) {
            this.sevenCombo.setStyle(null);
        } else {
            String value = this.sevenCombo.getValue();
            value = value == null ? null : value.trim();
            if (value == null || value.isEmpty()) {
                this.sevenCombo.setStyle("-fx-base: red");
            } else {
                this.sevenCombo.setStyle(null);
            }
        }
    }

    private void setupSevenMpiToggle() {
        if (this.sevenMpiToggle == null) {
            return;
        }

        this.sevenMpiToggle.setText("");
        this.sevenMpiToggle.setStyle(TOGGLE_STYLE);

        this.updateSelectedOfSevenMpiToggle();
        this.updateGraphicsOfSevenMpiToggle();

        // Every change of selection redraws the graphic, and rewrites the pair style unless a
        // refresh is in progress.
        this.sevenMpiToggle.selectedProperty().addListener((o) -> {
            this.updateGraphicsOfSevenMpiToggle();

            if (!this.busyInput) {
                this.modifyPairStyle();
            }
        });

        // Enter flips the selection, which then passes through the selectedProperty listener
        // above.
        this.sevenMpiToggle.setOnKeyTyped((event) -> {
            if (event != null && event.getCode() == KeyCode.ENTER) {
                this.sevenMpiToggle.setSelected(!this.sevenMpiToggle.isSelected());
            }
        });
    }

    private void updateSelectedOfSevenMpiToggle() {
        if (this.sevenMpiToggle == null) {
            return;
        }

        // Parallel is the default: the toggle is cleared only when pair_style is exactly "e3gnn".
        // A missing pair_style, or any other value, leaves it selected.
        boolean withParallel = true;

        LMCommand cmdPairStyle = this.input == null ? null : this.input.getCommand("pair_style");
        String valPairStyle = cmdPairStyle == null ? null : cmdPairStyle.getValue();
        if (valPairStyle != null && "e3gnn".equals(valPairStyle)) {
            withParallel = false;
        }

        if (withParallel) {
            this.sevenMpiToggle.setSelected(true);
        } else {
            this.sevenMpiToggle.setSelected(false);
        }
    }

    /**
     * Both states draw a graphic of the same fixed size, so the button does not change size when
     * toggled.
     */
    private void updateGraphicsOfSevenMpiToggle() {
        if (this.sevenMpiToggle == null) {
            return;
        }

        if (this.sevenMpiToggle.isSelected()) {
            this.sevenMpiToggle.setGraphic(
                    ToggleGraphics.getGraphic(TOGGLE_WIDTH, TOGGLE_HEIGHT, true, "yes", TOGGLE_STYLE_YES));
        } else {
            this.sevenMpiToggle
                    .setGraphic(ToggleGraphics.getGraphic(TOGGLE_WIDTH, TOGGLE_HEIGHT, false, "no", TOGGLE_STYLE_NO));
        }
    }

    private void setupSevenInfoButton() {
        if (this.sevenInfoButton == null) {
            return;
        }

        this.sevenInfoButton.setText("");
        this.sevenInfoButton.setTooltip(new Tooltip("browse web page"));
        this.sevenInfoButton.getStyleClass().add(HELP_GRAPHIC_CLASS);

        this.sevenInfoButton.setGraphic(
                SVGLibrary.getGraphic(SVGLibrary.SVGData.EARTH, HELP_GRAPHIC_SIZE, null, HELP_GRAPHIC_CLASS));

        this.sevenInfoButton.setOnAction((event) -> {
            // The browser is opened on a separate thread so the call does not block the JavaFX
            // thread. Unsupported desktops return silently, and any exception is printed rather
            // than propagated.
            Thread thread = new Thread(() -> {
                try {
                    if (!Desktop.isDesktopSupported()) {
                        return;
                    }

                    Desktop desktop = Desktop.getDesktop();
                    if (!desktop.isSupported(Desktop.Action.BROWSE)) {
                        return;
                    }

                    URI uri = new URI(SEVENNET_URL);
                    desktop.browse(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            thread.start();
        });
    }

    private void setupSevenArea() {
        if (this.sevenArea == null) {
            return;
        }

        // Static help text; it does not depend on the input or on the other controls.
        this.sevenArea.setText("\n"
                + "[ SevenNet ]\n"
                + "SevenNet (Scalable EquiVariance Enabled Neural Network)\n"
                + "is a graph neural network interatomic potential package\n"
                + "that supports parallel molecular dynamics simulations\n"
                + "with LAMMPS. Its underlying GNN model is based on NequIP.\n"
                + "-> https://github.com/MDIL-SNU/SevenNet\n"
                + "\n"
                + "[ Citation ]\n"
                + "Y. Park, J. Kim, S. Hwang, and S. Han, \"Scalable Parallel\n"
                + "Algorithm for Graph Neural Network Interatomic Potentials\n"
                + "in Molecular Dynamics Simulations\". arXiv:2402.03789, 2024\n"
                + "-> https://arxiv.org/abs/2402.03789\n"
                + "\n"
                + "!! CAUTION !!\n"
                + "- You cannot run SevenNet on the local machine.\n"
                + "- You can run SevenNet only on remote SSH servers.\n"
                + "- You have to install SevenNet in remote SSH servers by yourself.\n"
                + "- Installed executable file has to be rename to `lammps_sevennet'.\n"
                + "- You have to set PATH or other settings on Job Scripts.\n");
    }

    @Override
    protected void modifyPairStyle() {
        if (this.input == null) {
            return;
        }

        // Both commands are removed before anything is written, so stale lines never remain. A
        // blank combo value leaves the input with neither command.
        this.input.removeAllCommands("pair_style");
        this.input.removeAllCommands("pair_coeff");

        String name = this.sevenCombo == null ? null : this.sevenCombo.getValue();
        if (name == null || name.isEmpty()) {
            return;
        }

        // When there is no toggle, the serial e3gnn form is written.
        boolean withParallel = this.sevenMpiToggle == null ? false : this.sevenMpiToggle.isSelected();

        File directory = null;
        // Only names known to SevenNetModelType are looked up as folders under the additional
        // directory; any other name is written into pair_coeff unchanged.
        SevenNetModelType modelType = SevenNetModelType.valueOfName(name);
        if (modelType != null) {
            directory = new File(SevenNetModelType.getAdditionalDirectory(), name);
        }

        try {
            if (directory != null && directory.isDirectory()) {
                // Only files ending in ".pt" are collected. Sorting them by name makes the chosen
                // serial file and the parallel order repeatable.
                String[] names = directory.list((dir, fileName) -> {
                    if (fileName != null && fileName.endsWith(".pt")) {
                        return true;
                    } else {
                        return false;
                    }
                });

                if (names != null && names.length > 0) {
                    Arrays.sort(names);
                }

                if (names != null && names.length > 0) {
                    // Parallel form: the count followed by each quoted absolute path. For example,
                    // a.pt and b.pt in folder M give 2 "…/M/a.pt" "…/M/b.pt". Serial form uses
                    // only the first sorted file. With no .pt files, the model name itself is
                    // kept.
                    if (withParallel) {
                        name = Integer.toString(names.length);
                        for (String fileName : names) {
                            name = name + " " + '"' + (new File(directory, fileName).getAbsolutePath()) + '"';
                        }
                    } else {
                        name = '"' + (new File(directory, names[0]).getAbsolutePath()) + '"';
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (withParallel) {
            this.input.addCommand("pair_style e3gnn/parallel");
        } else {
            this.input.addCommand("pair_style e3gnn");
        }

        // The element mapping is appended exactly as returned, with a null result treated as
        // empty.
        String elems = this.mapElements();
        elems = elems == null ? "" : elems;
        this.input.addCommand("pair_coeff * * " + name + elems);
    }

    /**
     * Draws each value as a centered black label inside a BorderPane, and sets the cell text to
     * null so only the graphic is shown.
     */
    private static class SevenNetCell extends ListCell<String> {

        public SevenNetCell() {
            super();
        }

        @Override
        protected void updateItem(String value, boolean empty) {
            super.updateItem(value, empty);

            String text = null;
            // Empty or null cells get a blank label, so a reused cell does not keep the text of
            // its previous item.
            if (value == null || empty) {
                text = "";
            } else {
                text = value;
            }

            Label label = new Label(text);
            label.setStyle("-fx-text-fill: black");
            BorderPane.setAlignment(label, Pos.CENTER);

            BorderPane pane = new BorderPane();
            pane.setCenter(label);

            this.setGraphic(pane);
            this.setText(null);
        }
    }
}
