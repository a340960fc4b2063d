/*
 * Controller for the top menu defined in FXML. FXMLLoader injects the @FXML fields and then calls
 * initialize, which uses the toolbarButtons and importAction objects created in the constructor.
 * initialize wires each item to the main controller, the tabs, a dialog, a model import or delete
 * action, or the tool-bar button set. Each check item in the tool-bar menu is paired with a
 * tool-bar button through ToolbarButtons. The buttons arrive later through setToolbarButton and
 * are then synchronised by updateToolbarButtons. For the macOS system menu bar, extractMenusForMac
 * moves the items out of the single menu into separate top-level menus.
 */
package jalvazo.app.menu;

import jalvazo.app.NLFXMainController;
import jalvazo.app.ssh.NLFXSSHDialog;
import jalvazo.com.jupyter.JupyterMode;
import jalvazo.input.lammps.gnn.CHGNetModelType;
import jalvazo.input.lammps.gnn.M3GNetModelType;
import jalvazo.input.lammps.gnn.SevenNetModelType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;
import javafx.stage.FileChooser;

/**
 * Controller of NLFXTopMenu.fxml: the actions of the menu and the tool-bar buttons it shows.
 */
public class NLFXTopMenuController {

    private NLFXMainController mainController;

    private ToolbarButtons toolbarButtons;

    private ImportAction importAction;

    @FXML
    private Menu menu;

    @FXML
    private MenuItem openItem;

    @FXML
    private MenuItem sshItem;

    @FXML
    private MenuItem commandsItem;

    @FXML
    private MenuItem matlantisItem;

    @FXML
    private MenuItem atomsItem;

    @FXML
    private Menu modelsMenu;

    @FXML
    private MenuItem importSevenNetItem;

    @FXML
    private MenuItem deleteSevenNetItem;

    @FXML
    private MenuItem importM3GNetItem;

    @FXML
    private MenuItem deleteM3GNetItem;

    @FXML
    private MenuItem importCHGNetItem;

    @FXML
    private MenuItem deleteCHGNetItem;

    @FXML
    private Menu toolbarMenu;

    @FXML
    private MenuItem showAllItem;

    @FXML
    private MenuItem hideAllItem;

    @FXML
    private CheckMenuItem moleculeItem;

    @FXML
    private CheckMenuItem jupyterItem;

    @FXML
    private CheckMenuItem chatbotItem;

    @FXML
    private MenuItem quitItem;

    /**
     * toolBar is not checked here and goes straight to ToolbarButtons.
     */
    public NLFXTopMenuController(NLFXMainController mainController, ToolBar toolBar) {
        if (mainController == null) {
            throw new IllegalArgumentException("mainController is null.");
        }

        this.mainController = mainController;
        this.toolbarButtons = new ToolbarButtons(toolBar);
        this.importAction = new ImportAction(mainController);
    }

    @FXML
    private void initialize() {
        this.openItem.setOnAction(event -> this.mainController.openProject());
        this.sshItem.setOnAction(event -> this.showSSHDialog());
        // A new dialog is built on every click, so its fields show the commands as they are at
        // that moment.
        this.commandsItem.setOnAction(event -> new NLFXCommandsDialog().showAndSave());
        this.matlantisItem.setOnAction(event -> this.mainController.getTabs().openJupyter(JupyterMode.MATLANTIS));
        this.atomsItem.setOnAction(event -> this.mainController.getTabs().showAtomsCode());
        this.quitItem.setOnAction(event -> Platform.exit());

        this.setupModelsMenu();

        this.toolbarButtons.addToolbarButton(ToolbarButtonType.MOLECULE, this.moleculeItem);
        this.toolbarButtons.addToolbarButton(ToolbarButtonType.JUPYTER, this.jupyterItem);
        this.toolbarButtons.addToolbarButton(ToolbarButtonType.CHATBOT, this.chatbotItem);
        this.showAllItem.setOnAction(event -> this.toolbarButtons.showToolbarButtons());
        this.hideAllItem.setOnAction(event -> this.toolbarButtons.hideToolbarButtons());
    }

    private void setupModelsMenu() {
        // Only SevenNet has an after-change callback, which refreshes its list of extra model
        // types; M3GNet and CHGNet pass null.
        Runnable onSevenNetChanged = () -> SevenNetModelType.updateAdditionalModelTypes();
        FileChooser.ExtensionFilter ptFilter = new FileChooser.ExtensionFilter("CHGNet model", "*.pt");

        this.importSevenNetItem.setOnAction(event -> this.importAction.importDirectory(
                SevenNetModelType.getAdditionalDirectory(), "Import SevenNet model", onSevenNetChanged));
        this.deleteSevenNetItem.setOnAction(event -> this.importAction.deleteDirectory(
                SevenNetModelType.getAdditionalDirectory(), "Delete SevenNet model", onSevenNetChanged));
        this.importM3GNetItem.setOnAction(event -> this.importAction.importDirectory(
                M3GNetModelType.getAdditionalDirectory(), "Import M3GNet model", null));
        this.deleteM3GNetItem.setOnAction(event -> this.importAction.deleteDirectory(
                M3GNetModelType.getAdditionalDirectory(), "Delete M3GNet model", null));
        // CHGNet models are handled as single files filtered to *.pt, so the file variants are
        // used with the directory given as a path string, while the other two models import and
        // delete whole folders.
        this.importCHGNetItem.setOnAction(event -> this.importAction.importFiles(
                CHGNetModelType.getAdditionalDirectory().getPath(), "Import CHGNet model", ptFilter, null));
        this.deleteCHGNetItem.setOnAction(event -> this.importAction.deleteFiles(
                CHGNetModelType.getAdditionalDirectory().getPath(), "Delete CHGNet model", ptFilter, null));
    }

    private void showSSHDialog() {
        try {
            new NLFXSSHDialog().showAndWait();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected Menu getMenu() {
        return this.menu;
    }

    /**
     * The items of the menu as menus of the system menu bar: a File menu with the plain items, then
     * each submenu.
     */
    protected Menu[] extractMenusForMac() {
        List<Menu> menus = new ArrayList<>();
        Menu fileMenu = new Menu("File");
        menus.add(fileMenu);

        // The loop runs over a copy because each item is removed from the live list inside it,
        // which leaves this menu empty afterwards.
        for (MenuItem item : new ArrayList<>(this.menu.getItems())) {
            this.menu.getItems().remove(item);
            // Submenus become top-level menus after File, in their original order; plain items go
            // under File.
            if (item instanceof Menu) {
                menus.add((Menu) item);
            } else {
                fileMenu.getItems().add(item);
            }
        }

        return menus.toArray(new Menu[menus.size()]);
    }

    /**
     * The buttons are created by the main controller after loading; updateToolbarButtons is meant
     * to run once all of them are set.
     */
    protected void setToolbarButton(ToolbarButtonType toolbarButtonType, Button button) {
        this.toolbarButtons.setButton(toolbarButtonType, button);
    }

    protected void updateToolbarButtons() {
        this.toolbarButtons.updateButtons();
    }
}
