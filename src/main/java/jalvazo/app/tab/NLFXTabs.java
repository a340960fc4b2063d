/*
 * Manages the main window's tab pane. It adds a fixed Home tab of web icons, opens web, Jupyter
 * and project tabs through addTab, and passes drag-outs and key presses to the selected NLFXTab.
 * Two listeners keep lastProject, the project of the most recently selected project tab, and clear
 * it once that tab is no longer in the pane. Mouse filters remember whether a press began on a tab
 * header, so that a release outside the pane counts as dragging the selected tab out.
 */
package jalvazo.app.tab;

import jalvazo.app.NLFXMainController;
import jalvazo.app.icon.web.NLFXWebIcon;
import jalvazo.app.project.NLFXProjectController;
import jalvazo.com.env.Environments;
import jalvazo.com.env.Websites;
import jalvazo.com.jupyter.JupyterMode;
import jalvazo.com.webbrowser.WebBrowser;

import java.io.File;

import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

/**
 * Owns the tab pane: the Home tab with its web icons, and the web, Jupyter and project tabs.
 */
public class NLFXTabs {

    private NLFXMainController mainController;

    private TabPane tabPane;

    /**
     * Set by the MOUSE_PRESSED filter and cleared by the next handled release; it links a press to
     * its release.
     */
    private boolean pressedOnHeader;

    /**
     * A tab counts as a project tab when its user data is an NLFXProjectController, as openProject
     * sets it.
     */
    private NLFXProjectController lastProject;

    public NLFXTabs(NLFXMainController mainController, TabPane tabPane) {
        if (mainController == null) {
            throw new IllegalArgumentException("mainController is null.");
        }

        if (tabPane == null) {
            throw new IllegalArgumentException("tabPane is null.");
        }

        this.mainController = mainController;
        this.tabPane = tabPane;
        this.pressedOnHeader = false;
        this.lastProject = null;

        // The last selected project tab stays the project of the Jupyter code.
        this.tabPane.getSelectionModel().selectedItemProperty().addListener((o, oldTab, newTab) -> {
            Object data = newTab == null ? null : newTab.getUserData();
            if (data instanceof NLFXProjectController) {
                this.lastProject = (NLFXProjectController) data;
            }
        });
        // On any change to the tab list, checks by identity (==), not equals, whether a tab still
        // holds lastProject.
        this.tabPane.getTabs().addListener((ListChangeListener<Tab>) change -> {
            if (this.lastProject != null && this.tabPane.getTabs().stream().noneMatch(tab -> tab.getUserData() == this.lastProject)) {
                this.lastProject = null;
            }
        });

        // The Home tab is added after the listeners; its user data is null, so it never becomes
        // lastProject.
        this.setupHomeTab();
        this.setupDragOut();
    }

    private void setupHomeTab() {
        Websites websites = Environments.getWebsites();
        // The order of this array is the order of the icons in the Home pane.
        String[] urls = { websites.getDocumentsWebsiteEN(true), websites.getDocumentsWebsiteJP(true),
                websites.getAdvanceNanoLaboChatbotWebsite(), websites.getAdvanceNeuralMDWebsiteEN(),
                websites.getAdvanceNeuralMDWebsiteJP(), websites.getAdvanceNeuralMDFfdbWebsite() };

        FlowPane pane = new FlowPane(12.0, 12.0);
        pane.setPadding(new Insets(16.0));
        for (String url : urls) {
            pane.getChildren().add(new NLFXWebIcon(this, url).getNode());
        }

        Tab homeTab = new Tab(" Home", pane);
        homeTab.setClosable(false);
        this.tabPane.getTabs().add(homeTab);
    }

    /**
     * A press on a tab header that is released outside the tab pane drags that tab out.
     */
    private void setupDragOut() {
        // Walks up from the node under the pointer toward the tab pane, looking for the style
        // class "tab" that JavaFX gives tab headers. Reaching the pane or the top of the tree
        // means the press was not on a header.
        this.tabPane.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            Node node = event.getPickResult() == null ? null : event.getPickResult().getIntersectedNode();
            boolean onHeader = false;
            while (node != null && node != this.tabPane) {
                if (node.getStyleClass().contains("tab")) {
                    onHeader = true;
                    break;
                }
                node = node.getParent();
            }
            this.pressedOnHeader = onHeader;
        });

        this.tabPane.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
            if (!this.pressedOnHeader) {
                return;
            }

            this.pressedOnHeader = false;
            // The release point is converted into the pane's local coordinates, and a point
            // outside its layout bounds counts as a drag-out. Tabs that are not NLFXTab, such as
            // Home and project tabs, are ignored.
            if (!this.tabPane.getLayoutBounds().contains(this.tabPane.sceneToLocal(event.getSceneX(), event.getSceneY()))) {
                Tab tab = this.tabPane.getSelectionModel().getSelectedItem();
                if (tab instanceof NLFXTab<?>) {
                    ((NLFXTab<?>) tab).onDragOut();
                }
            }
        });
    }

    /**
     * Forwards the keys pressed in the window to the selected tab.
     */
    public void setupScene(Scene scene) {
        // A null scene is ignored. The filter sees each key press before the scene's nodes do and
        // does not consume it; only NLFXTab tabs receive it.
        if (scene == null) {
            return;
        }

        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            Tab tab = this.tabPane.getSelectionModel().getSelectedItem();
            if (tab instanceof NLFXTab<?>) {
                ((NLFXTab<?>) tab).onKeyPressed(event);
            }
        });
    }

    public TabPane getTabPane() {
        return this.tabPane;
    }

    private void addTab(Tab tab) {
        // A tab already in the pane is only selected, never added twice.
        if (!this.tabPane.getTabs().contains(tab)) {
            this.tabPane.getTabs().add(tab);
        }

        this.tabPane.getSelectionModel().select(tab);
    }

    /**
     * Selects the web tab showing this page (NLFXWebTab.equalsURL), else opens a new one.
     */
    public NLFXWebTab openWebPage(String url) {
        // A null or blank URL opens nothing and returns null. The trimmed URL is used both to look
        // for an existing tab and to load the page.
        url = url == null ? null : url.trim();
        if (url == null || url.isEmpty()) {
            return null;
        }

        for (Tab tab : this.tabPane.getTabs()) {
            if (tab instanceof NLFXWebTab && ((NLFXWebTab) tab).equalsURL(url)) {
                this.tabPane.getSelectionModel().select(tab);
                return (NLFXWebTab) tab;
            }
        }

        // The new browser starts loading before its tab is added and selected.
        WebBrowser webBrowser = new WebBrowser();
        webBrowser.load(url);
        NLFXWebTab webTab = new NLFXWebTab(webBrowser, webBrowser.getNode());
        webTab.setContent(webBrowser.getNode());
        this.addTab(webTab);
        return webTab;
    }

    public NLFXJupyterTab openJupyter(JupyterMode jupyterMode) {
        // getInstance may return null; then nothing is added and null is returned, which
        // showAtomsCode checks.
        NLFXJupyterTab jupyterTab = NLFXJupyterTab.getInstance(this.mainController, jupyterMode);
        if (jupyterTab != null) {
            this.addTab(jupyterTab);
        }

        return jupyterTab;
    }

    public void showAtomsCode() {
        // Always uses the local Jupyter mode.
        NLFXJupyterTab jupyterTab = this.openJupyter(JupyterMode.LOCAL);
        if (jupyterTab != null) {
            jupyterTab.showAtomsCode();
        }
    }

    /**
     * Opens the project of the folder in a new tab.
     */
    public void openProject(File directory) {
        NLFXProjectController projectController = NLFXProjectController.open(this.mainController, directory);
        // A null controller from NLFXProjectController.open ends without a tab.
        if (projectController == null) {
            return;
        }

        // The user data marks this tab as a project tab for the selection listener. The title is
        // the folder's name with a leading space, as in " Home".
        Tab tab = new Tab(" " + directory.getName(), projectController.getNode());
        tab.setUserData(projectController);
        this.addTab(tab);
    }

    /**
     * The project of the last selected project tab still open, or null.
     */
    public NLFXProjectController getSelectedProject() {
        return this.lastProject;
    }
}
