/*
 * Builds the main window's scene from three parts: a tab pane managed by NLFXTabs, a tool bar of
 * three buttons, and a menu from NLFXTopMenu, stacked in a BorderPane and set on the given stage
 * with a titled version string. The tool-bar buttons forward either to openProject or to the tabs
 * object. They are then registered with the top menu so it can show or hide them. On macOS the
 * menu is split into menus of the system menu bar; elsewhere the single menu is placed in the
 * window.
 */
package jalvazo.app;

import jalvazo.app.menu.NLFXTopMenu;
import jalvazo.app.menu.ToolbarButtonType;
import jalvazo.app.tab.NLFXTabs;
import jalvazo.com.env.Environments;
import jalvazo.com.jupyter.JupyterMode;
import jalvazo.ver.Version;

import java.io.File;
import java.io.IOException;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

/**
 * The main window: the menu bar, the tool bar and the tab pane.
 */
public class NLFXMainController {

    private static final double WINDOW_WIDTH = 1200.0;

    private static final double WINDOW_HEIGHT = 800.0;

    private Stage stage;

    private NLFXTopMenu topMenu;

    private NLFXTabs tabs;

    public NLFXMainController(Stage stage) throws IOException {
        if (stage == null) {
            throw new IllegalArgumentException("stage is null.");
        }

        this.stage = stage;

        TabPane tabPane = new TabPane();
        // Created before the buttons and the scene, because the button handlers and setupScene
        // below both use this.tabs.
        this.tabs = new NLFXTabs(this, tabPane);

        Button moleculeButton = new Button("Molecule");
        // Handlers read this.tabs when clicked, so they always reach the tabs object created
        // above.
        moleculeButton.setOnAction(event -> this.openProject());
        Button jupyterButton = new Button("Jupyter");
        jupyterButton.setOnAction(event -> this.tabs.openJupyter(JupyterMode.LOCAL));
        Button chatbotButton = new Button("Chatbot");
        chatbotButton.setOnAction(
                event -> this.tabs.openWebPage(Environments.getWebsites().getAdvanceNanoLaboChatbotWebsite()));

        ToolBar toolBar = new ToolBar(moleculeButton, jupyterButton, chatbotButton);

        // The top menu is given the tool bar before any button is registered with it below.
        this.topMenu = new NLFXTopMenu(this, toolBar);
        MenuBar menuBar = new MenuBar();
        if (Environments.isMac()) {
            // With the system menu bar, the menu bar is left empty inside the window and takes the
            // top-level menus built by extractMenusForMac.
            menuBar.setUseSystemMenuBar(true);
            menuBar.getMenus().addAll(this.topMenu.extractMenusForMac());
        } else {
            menuBar.getMenus().add(this.topMenu.getMenu());
        }

        this.topMenu.setToolbarButton(ToolbarButtonType.MOLECULE, moleculeButton);
        this.topMenu.setToolbarButton(ToolbarButtonType.JUPYTER, jupyterButton);
        this.topMenu.setToolbarButton(ToolbarButtonType.CHATBOT, chatbotButton);
        // Runs only after all three buttons are registered, so the update covers each of them.
        this.topMenu.updateToolbarButtons();

        BorderPane root = new BorderPane();
        root.setTop(new VBox(menuBar, toolBar));
        root.setCenter(tabPane);

        // The scene starts at 1200 by 800; the style sheet and the tabs' scene setup are applied
        // before it is set on the stage.
        Scene scene = new Scene(root, WINDOW_WIDTH, WINDOW_HEIGHT);
        NLFXMain.initializeStyleSheets(scene);
        this.tabs.setupScene(scene);

        this.stage.setScene(scene);
        this.stage.setTitle("Jalvazo " + Version.VERSION);
    }

    public Stage getStage() {
        return this.stage;
    }

    public NLFXTabs getTabs() {
        return this.tabs;
    }

    /**
     * Asks for a project folder and opens it in a tab.
     */
    public void openProject() {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Open project");
        File projectsDir = new File(Environments.getProjectsPathRegular());
        // The chooser starts in the projects folder only when that path is an existing directory;
        // otherwise the platform's default folder is used.
        if (projectsDir.isDirectory()) {
            chooser.setInitialDirectory(projectsDir);
        }

        File directory = chooser.showDialog(this.stage);
        // A null result means the user cancelled, and no tab is opened.
        if (directory == null) {
            return;
        }

        this.tabs.openProject(directory);
    }
}
