/*
 * Tests the top menu's toolbar buttons and ImportAction's model folders. Bar builds a toolbar from
 * a label and three buttons and puts an NLFXTopMenu over it. Hiding a button from the Toolbar
 * submenu or from the button's own context menu takes it off the toolbar and saves a
 * toolbar_showing_<label> property, which the next Bar.start reads. The import test calls
 * FileTools directly and checks that SevenNetModelType finds the copied folder. The delete test
 * drives the modal folder chooser by typing keys through the xdotool program, so it needs that
 * program and a display.
 */
package jalvazo.app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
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

        /**
         * Button i + 1 goes to the ToolbarButtonType with ordinal i, because node 0 is the label;
         * so the enum order decides which type each of m, j and c stands for. updateToolbarButtons
         * then applies the saved visibility.
         */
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
            // Finds the Toolbar submenu and the item by their text; get(0) throws if either is
            // missing.
            Menu toolbarMenu = (Menu) this.menu.getItems().filtered(item -> "Toolbar".equals(item.getText())).get(0);
            return toolbarMenu.getItems().filtered(item -> text.equals(item.getText())).get(0);
        }

        void waitFor(int... indices) throws Exception {
            // The expected list holds the nodes at the given indices in that order, so order on
            // the toolbar counts as well as presence.
            List<Node> expected = Arrays.stream(indices).mapToObj(this.nodes::get).toList();
            Callable<List<Node>> items = () -> List.copyOf(this.toolBar.getItems());
            // The toolbar items are copied on the FX thread and compared up to 50 times at 100 ms;
            // the last assertEquals reports the difference if they never match.
            for (int i = 0; i < 50 && !expected.equals(FXTestSupport.onFX(items)); i++) {
                Thread.sleep(100L);
            }
            assertEquals(expected, FXTestSupport.onFX(items));
        }
    }

    @Test
    void buttonsHideFromMenuAndContextMenuAndStaySavedInPlace() throws Exception {
        // Both Bar.start calls use this one controller, so the second top menu sees the state
        // saved by the first.
        NLFXMainController main = FXTestSupport.onFX(() -> new NLFXMainController(new Stage()));
        Bar bar = FXTestSupport.onFX(() -> Bar.start(main));
        try {
            // Unchecking Jupyter is expected to remove node 2 (button j) and to save "false"; the
            // label always stays.
            FXTestSupport.runFX(() -> ((CheckMenuItem) bar.toolbarItem("Jupyter")).setSelected(false));
            bar.waitFor(0, 1, 3);
            assertEquals("false", Environments.getProp().getProperty("toolbar_showing_jupyter"));

            // The first item of button m's context menu hides that button, which leaves only the
            // label and c.
            FXTestSupport.runFX(() -> ((Button) bar.nodes().get(1)).getContextMenu().getItems().get(0).fire());
            bar.waitFor(0, 3);

            // The next start reads the saved state.
            FXTestSupport.onFX(() -> Bar.start(main)).waitFor(0, 3);

            // Show all must put m and j back at their old places between the label and c, not at
            // the end.
            FXTestSupport.runFX(() -> bar.toolbarItem("Show all").fire());
            bar.waitFor(0, 1, 2, 3);
        } finally {
            // Removing the saved properties keeps the hidden state from carrying into later tests
            // or runs.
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
        // The destination folder is named after the source folder, and that name, "mymodel", is
        // what valueOfName looks up.
        File dstDir = new File(SevenNetModelType.getAdditionalDirectory(), srcDir.getName());
        try {
            assertTrue(FileTools.copyAllFiles(srcDir, dstDir, false));
            // Rescans the additional directory so the new folder becomes a model type.
            SevenNetModelType.updateAdditionalModelTypes();
            assertNotNull(SevenNetModelType.valueOfName("mymodel"));
            assertTrue(new File(dstDir, "b.pt").isFile());

            // An existing file stays as it is.
            Files.writeString(tmp.resolve("mymodel/a.pt"), "new");
            // With false as the last argument, copyFile still returns true while the file already
            // in place keeps its old content "a".
            assertTrue(FileTools.copyFile(new File(srcDir, "a.pt"), dstDir, false));
            assertEquals("a", Files.readString(dstDir.toPath().resolve("a.pt")));
        } finally {
            // listFiles gives only direct children; the folder holds only flat files here, so
            // deleting them empties it before dstDir.delete. The rescan then drops the model type
            // again.
            for (File file : dstDir.listFiles()) {
                file.delete();
            }
            dstDir.delete();
            SevenNetModelType.updateAdditionalModelTypes();
        }
    }

    /** ImportAction.deleteDirectory with the folder typed into its chooser (xdotool gives it the focus). */
    @Test
    void deleteRemovesWholeModelFolderUnderTargetOnly(@TempDir Path tmp) throws Exception {
        Path target = Files.createDirectories(tmp.resolve("models"));
        // The model folder has a subfolder, so the deletion must be recursive; mymodel.zip sits
        // beside it and keep.txt must survive.
        Files.createDirectories(target.resolve("mymodel/sub"));
        Files.writeString(target.resolve("mymodel/a.pt"), "a");
        Files.writeString(target.resolve("mymodel/sub/b.pt"), "b");
        Files.writeString(target.resolve("mymodel.zip"), "z");
        Files.writeString(target.resolve("keep.txt"), "k");
        Files.writeString(Files.createDirectories(tmp.resolve("outside")).resolve("keep.txt"), "k");
        // ImportAction is built on the FX thread, like the controller it takes.
        ImportAction action = FXTestSupport.onFX(() -> new ImportAction(new NLFXMainController(new Stage())));

        // A folder outside the target is no model: nothing in it is deleted.
        assertFalse(chooseToDelete(action, target, tmp.resolve("outside")));
        assertTrue(Files.exists(tmp.resolve("outside/keep.txt")));

        // Picking the model folder removes it with its subfolder and also the zip of the same
        // name, while keep.txt in the target stays.
        assertTrue(chooseToDelete(action, target, target.resolve("mymodel")));
        assertFalse(Files.exists(target.resolve("mymodel")));
        assertFalse(Files.exists(target.resolve("mymodel.zip")));
        assertTrue(Files.exists(target.resolve("keep.txt")));
    }

    /** True when the deletion ran after choice was picked in the chooser of deleteDirectory(target). */
    private static boolean chooseToDelete(ImportAction action, Path target, Path choice) throws Exception {
        // closed counts down once deleteDirectory returns, which the test expects only after its
        // chooser has closed; deleted counts down only if the deletion callback runs.
        CountDownLatch closed = new CountDownLatch(1);
        CountDownLatch deleted = new CountDownLatch(1);
        // runLater is used instead of onFX so the test thread stays free to type while the chooser
        // blocks the FX call.
        Platform.runLater(() -> {
            action.deleteDirectory(target.toFile(), "Delete test model", deleted::countDown);
            closed.countDown();
        });
        // search --sync waits until a window with the chooser's title appears; that window gets
        // the focus, and the path is typed with 50 ms between keys. Each xdotool call is given at
        // most 30 seconds.
        new ProcessBuilder("xdotool", "search", "--sync", "--name", "Delete test model", "windowfocus", "--sync",
                "type", "--delay", "50", choice.toString()).inheritIO().start().waitFor(30, TimeUnit.SECONDS);
        // Delete drops the '/' the chooser completes, so Return picks the typed folder, not one in it.
        Thread.sleep(1000L);
        new ProcessBuilder("xdotool", "key", "Delete", "Return").inheritIO().start().waitFor(30, TimeUnit.SECONDS);
        // The chooser must close within 30 seconds whichever folder was typed; then the callback
        // gets 3 more seconds, and false means it never ran.
        assertTrue(closed.await(30, TimeUnit.SECONDS));
        return deleted.await(3, TimeUnit.SECONDS);
    }
}
