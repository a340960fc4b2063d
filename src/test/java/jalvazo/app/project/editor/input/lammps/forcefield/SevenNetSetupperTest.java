/*
 * Tests SevenNetSetupper, which binds a model combo box and a toggle to the pair lines of an
 * LMInput. Each test starts with two model folders in the SevenNet additional directory: m1 is
 * empty and m2 holds a.pt and b.pt. The input file reads a two-type data file and starts with a
 * lj/cut pair style. One test changes the controls and checks the rewritten input text, and the
 * other rewrites the file, reloads it and checks that the controls follow. tearDown deletes both
 * folders and rescans the model types, so no folder is left behind for later tests.
 */
package jalvazo.app.project.editor.input.lammps.forcefield;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import jalvazo.input.lammps.LMInput;
import jalvazo.input.lammps.gnn.SevenNetModelType;
import jalvazo.test.FXTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SevenNetSetupperTest {

    @TempDir
    Path dir;

    private File inpFile;

    private File modelDir;

    private LMInput input;

    private ComboBox<String> combo;

    private ToggleButton toggle;

    @BeforeEach
    void setUp() throws Exception {
        File sevenDir = SevenNetModelType.getAdditionalDirectory();
        // m1 is left empty.
        new File(sevenDir, "m1").mkdirs();
        this.modelDir = new File(sevenDir, "m2");
        this.modelDir.mkdirs();
        // b.pt is written before a.pt, yet the expected pair lines list a.pt first.
        Files.writeString(new File(this.modelDir, "b.pt").toPath(), "b");
        Files.writeString(new File(this.modelDir, "a.pt").toPath(), "a");

        // The masses are labelled Si and O, and those two names close each expected pair_coeff
        // line.
        Files.writeString(this.dir.resolve("si.data"), "si\n\n2 atoms\n2 atom types\n\nMasses\n\n1 28.0855 # Si\n2 15.999 # O\n");
        this.inpFile = this.dir.resolve("lammps.inp").toFile();
        // The lj/cut pair_style line is the one the setupper is expected to replace; read_data and
        // run must stay as they are.
        Files.writeString(this.inpFile.toPath(), "read_data si.data\npair_style lj/cut 2.5\nrun 10\n");
        this.input = new LMInput(this.inpFile);

        FXTestSupport.runFX(() -> {
            this.combo = new ComboBox<>();
            this.toggle = new ToggleButton();
            // setup() binds the controls to the input; the two null arguments are not used by
            // these tests.
            new SevenNetSetupper(null, this.input, this.combo, this.toggle, new Button(), null).setup();
            new Scene(new VBox(this.combo, this.toggle)).getRoot().applyCss();
        });
    }

    @AfterEach
    void tearDown() {
        // Deletes m2's files first so that the folder is empty and can be deleted, then m1, then
        // rescans so neither folder remains a model type.
        for (File file : this.modelDir.listFiles()) {
            file.delete();
        }
        this.modelDir.delete();
        new File(SevenNetModelType.getAdditionalDirectory(), "m1").delete();
        SevenNetModelType.updateAdditionalModelTypes();
    }

    @Test
    void choosingAModelAndTogglingRewritesThePairLines() throws Exception {
        String a = new File(this.modelDir, "a.pt").getPath();
        String b = new File(this.modelDir, "b.pt").getPath();
        // Both strings come from one FX-thread call: the first is read with the toggle still
        // selected, the second after it is cleared.
        String[] texts = FXTestSupport.onFX(() -> {
            this.combo.setValue("m2");
            String parallel = this.input.toString();
            this.toggle.setSelected(false);
            return new String[] { parallel, this.input.toString() };
        });

        // With the toggle selected, the style is e3gnn/parallel and pair_coeff lists both model
        // files after a 2.
        assertEquals("read_data si.data\npair_style e3gnn/parallel\npair_coeff * * 2 \"" + a + "\" \"" + b
                + "\" Si O\nrun 10\n", texts[0]);
        // With the toggle cleared, the style is e3gnn and pair_coeff names only a.pt.
        assertEquals("read_data si.data\npair_style e3gnn\npair_coeff * * \"" + a + "\" Si O\nrun 10\n", texts[1]);
    }

    @Test
    void reloadMakesTheControlsFollowTheFile() throws Exception {
        // Names b.pt in the serial form, which differs from what choosing m2 writes, namely a.pt.
        String text = "read_data si.data\npair_style e3gnn\npair_coeff * * \"" + new File(this.modelDir, "b.pt")
                + "\" Si O\nrun 10\n";
        Files.writeString(this.inpFile.toPath(), text);
        FXTestSupport.runFX(() -> this.input.reload());

        // The combo follows the folder of the model file named in the reloaded text.
        assertEquals("m2", this.combo.getValue());
        assertFalse(this.toggle.isSelected());
        // The text is unchanged, so moving the controls to match the file does not rewrite it to
        // the a.pt form.
        assertEquals(text, this.input.toString());
    }
}
