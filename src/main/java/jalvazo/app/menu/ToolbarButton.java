/*
 * Ties one toolbar button type to a CheckMenuItem that decides whether the button is shown. The
 * item's initial state is read from a stored property. Every later change is written back and
 * makes ToolbarButtons request a buffered re-layout of its buttons. The button's own context menu
 * can uncheck the item, which leads down the same path.
 */
package jalvazo.app.menu;

import jalvazo.com.env.Environments;

import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public final class ToolbarButton {

    /**
     * Prefix of the stored key, completed with the type's label, as in toolbar_showing_jupyter.
     */
    private static final String PROP_TOOLBAR = "toolbar_showing_";

    private ToolbarButtons root;

    private ToolbarButtonType type;

    private CheckMenuItem checkMenuItem;

    private Button button;

    protected ToolbarButton(ToolbarButtons root, ToolbarButtonType type, CheckMenuItem checkMenuItem) {
        if (root == null) {
            throw new IllegalArgumentException("root is null.");
        }

        if (type == null) {
            throw new IllegalArgumentException("type is null.");
        }

        if (checkMenuItem == null) {
            throw new IllegalArgumentException("checkMenuItem is null.");
        }

        this.root = root;
        this.type = type;
        this.checkMenuItem = checkMenuItem;
        this.button = null;

        this.setupCheckMenuItem();
    }

    protected ToolbarButtonType getType() {
        return this.type;
    }

    protected boolean isShowing() {
        return this.checkMenuItem.isSelected();
    }

    protected void show() {
        this.checkMenuItem.setSelected(true);
    }

    protected void hide() {
        this.checkMenuItem.setSelected(false);
    }

    /**
     * A null button only clears the field; a non-null one gets a context menu whose item unchecks
     * the menu item.
     */
    protected void setButton(Button button) {
        this.button = button;

        if (this.button != null) {
            MenuItem menuItem = new MenuItem("Hide this button");
            menuItem.setOnAction(event -> {
                this.hide();
            });
            ContextMenu contextMenu = new ContextMenu();
            contextMenu.getItems().add(menuItem);
            this.button.setContextMenu(contextMenu);
        }
    }

    protected Button getButton() {
        return this.button;
    }

    /**
     * The stored value, true when absent, is applied before the listener is attached, so loading
     * it neither writes the property back nor triggers a toolbar update.
     */
    private void setupCheckMenuItem() {
        if (this.checkMenuItem == null) {
            return;
        }

        String propKey = PROP_TOOLBAR + this.type.getLabel();
        boolean initShowing = Environments.getProp().getBoolProperty(propKey, true);
        this.checkMenuItem.setSelected(initShowing);

        this.checkMenuItem.selectedProperty().addListener((o) -> {
            boolean showing = this.checkMenuItem.isSelected();
            Environments.getProp().setProperty(propKey, showing);
            this.root.updateButtons(true);
        });
    }
}
