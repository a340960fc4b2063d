/*
 * Loads the top menu from NLFXTopMenu.fxml with an NLFXTopMenuController built for the main
 * controller and toolbar, and passes menu and toolbar-button requests on to that controller. Each
 * method first checks the inherited controller field for null, and in that case returns null or
 * does nothing.
 */
package jalvazo.app.menu;

import jalvazo.app.NLFXAppComponent;
import jalvazo.app.NLFXMainController;

import java.io.IOException;

import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.ToolBar;

public class NLFXTopMenu extends NLFXAppComponent<NLFXTopMenuController> {

    public NLFXTopMenu(NLFXMainController mainController, ToolBar toolBar) throws IOException {
        super("NLFXTopMenu.fxml", new NLFXTopMenuController(mainController, toolBar));
    }

    public Menu getMenu() {
        return this.controller == null ? null : this.controller.getMenu();
    }

    public Menu[] extractMenusForMac() {
        return this.controller == null ? null : this.controller.extractMenusForMac();
    }

    public void setToolbarButton(ToolbarButtonType toolbarButtonType, Button button) {
        if (this.controller != null) {
            this.controller.setToolbarButton(toolbarButtonType, button);
        }
    }

    public void updateToolbarButtons() {
        if (this.controller != null) {
            this.controller.updateToolbarButtons();
        }
    }
}
