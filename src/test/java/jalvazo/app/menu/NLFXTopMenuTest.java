package jalvazo.app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.app.NLFXMainController;
import jalvazo.com.env.Environments;
import jalvazo.com.file.FileTools;
import jalvazo.input.lammps.gnn.SevenNetModelType;
import jalvazo.test.FXTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NLFXTopMenuTest {

    /** A label and the three buttons (nodes 0 to 3) on a tool bar of a new top menu. */
    private record Bar(ToolBar toolBar, Menu menu, List<Node> nodes) {

        static Bar start(NLFXMainController main) throws Exception {
            List<Node> nodes = List.of(new Label("lead"), new Button("m"), new Button("j"), new Button("c"));
            ToolBar toolBar = new ToolBar(nodes.toArray(new Node[0]));
            NLFXTopMenu topMenu = new NLFXTopMenu(main, toolBar);
            for (ToolbarButtonType type : ToolbarButtonType.values()) {
                topMenu.setToolbarButton(type, (Button) nodes.get(type.ordinal() + 1));
            }
            topMenu.updateToolbarButtons();
            return new Bar(toolBar, topMenu.getMenu(), nodes);
        }

        MenuItem toolbarItem(String text) {
            Menu toolbarMenu = (Menu) this.menu.getItems().filtered(item -> "Toolbar".equals(item.getText())).get(0);
            return toolbarMenu.getItems().filtered(item -> text.equals(item.getText())).get(0);
        }

        void waitFor(int... indices) throws Exception {
            List<Node> expected = Arrays.stream(indices).mapToObj(this.nodes::get).toList();
            Callable<List<Node>> items = () -> List.copyOf(this.toolBar.getItems());
            for (int i = 0; i < 50 && !expected.equals(FXTestSupport.onFX(items)); i++) {
                Thread.sleep(100L);
            }
            assertEquals(expected, FXTestSupport.onFX(items));
        }
    }

    @Test
    void buttonsHideFromMenuAndContextMenuAndStaySavedInPlace() throws Exception {
        NLFXMainController main = FXTestSupport.onFX(() -> new NLFXMainController(new Stage()));
        Bar bar = FXTestSupport.onFX(() -> Bar.start(main));
        try {
            FXTestSupport.runFX(() -> ((CheckMenuItem) bar.toolbarItem("Jupyter")).setSelected(false));
            bar.waitFor(0, 1, 3);
            assertEquals("false", Environments.getProp().getProperty("toolbar_showing_jupyter"));

            FXTestSupport.runFX(() -> ((Button) bar.nodes().get(1)).getContextMenu().getItems().get(0).fire());
            bar.waitFor(0, 3);

            // The next start reads the saved state.
            FXTestSupport.onFX(() -> Bar.start(main)).waitFor(0, 3);

            FXTestSupport.runFX(() -> bar.toolbarItem("Show all").fire());
            bar.waitFor(0, 1, 2, 3);
        } finally {
            for (ToolbarButtonType type : ToolbarButtonType.values()) {
                Environments.getProp().removeProperty("toolbar_showing_" + type.getLabel());
            }
        }
    }

    /** ImportAction's copy (importDirectory, importFiles) as it calls FileTools; its choosers are modal. */
    @Test
    void importCopiesModelFolderAndKeepsExistingFiles(@TempDir Path tmp) throws Exception {
        File srcDir = Files.createDirectories(tmp.resolve("mymodel")).toFile();
        Files.writeString(tmp.resolve("mymodel/a.pt"), "a");
        Files.writeString(tmp.resolve("mymodel/b.pt"), "b");
        File dstDir = new File(SevenNetModelType.getAdditionalDirectory(), srcDir.getName());
        try {
            assertTrue(FileTools.copyAllFiles(srcDir, dstDir, false));
            SevenNetModelType.updateAdditionalModelTypes();
            assertNotNull(SevenNetModelType.valueOfName("mymodel"));
            assertTrue(new File(dstDir, "b.pt").isFile());

            // An existing file stays as it is.
            Files.writeString(tmp.resolve("mymodel/a.pt"), "new");
            assertTrue(FileTools.copyFile(new File(srcDir, "a.pt"), dstDir, false));
            assertEquals("a", Files.readString(dstDir.toPath().resolve("a.pt")));
        } finally {
            for (File file : dstDir.listFiles()) {
                file.delete();
            }
            dstDir.delete();
            SevenNetModelType.updateAdditionalModelTypes();
        }
    }
}
