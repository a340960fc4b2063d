/*
 * Keeps the optional toolbar buttons in registration order and rebuilds their place in a ToolBar
 * from each one's showing state. Callers first register each type with its CheckMenuItem, then
 * attach the Button already placed in the toolbar, and then call updateButtons; attaching after
 * the first update throws. An update removes every attached button and re-inserts the showing ones
 * in a row, starting at the lowest index any of them held.
 */
package jalvazo.app.menu;

import jalvazo.com.fx.FXBufferedThread;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ToolBar;

public final class ToolbarButtons {

    private static final long BUFFERING_TIME = 250;

    private ToolBar toolBar;

    /**
     * Lowest toolbar index among attached buttons, or -1 while none is attached, in which case
     * updates append at the end.
     */
    private int toolBarOffset;

    private List<ToolbarButton> toolbarButtonList;

    /**
     * Set by the first update. From then on setButton throws, so the offset is only ever taken
     * from the original toolbar layout.
     */
    private boolean updatedButtons;

    private FXBufferedThread updateButtonsThread;

    protected ToolbarButtons(ToolBar toolBar) {
        if (toolBar == null) {
            throw new IllegalArgumentException("toolBar is null.");
        }

        this.toolBar = toolBar;
        this.toolBarOffset = -1;
        this.toolbarButtonList = new ArrayList<>();
        this.updatedButtons = false;
        this.updateButtonsThread = null;
    }

    protected void showToolbarButtons() {
        if (this.toolbarButtonList.isEmpty()) {
            return;
        }

        for (ToolbarButton toolbarButton : this.toolbarButtonList) {
            toolbarButton.show();
        }
    }

    protected void hideToolbarButtons() {
        if (this.toolbarButtonList.isEmpty()) {
            return;
        }

        for (ToolbarButton toolbarButton : this.toolbarButtonList) {
            toolbarButton.hide();
        }
    }

    protected void addToolbarButton(ToolbarButtonType type, CheckMenuItem checkMenuItem) {
        if (type == null) {
            return;
        }

        if (checkMenuItem == null) {
            return;
        }

        // Each type may be registered once; a second registration throws RuntimeException.
        if (!this.toolbarButtonList.isEmpty()) {
            for (ToolbarButton toolbarButton : this.toolbarButtonList) {
                if (type == toolbarButton.getType()) {
                    throw new RuntimeException("ToolbarButtonType is duplex.");
                }
            }
        }

        this.toolbarButtonList.add(new ToolbarButton(this, type, checkMenuItem));
    }

    protected void setButton(ToolbarButtonType type, Button button) {
        if (type == null) {
            return;
        }

        ToolbarButton toolbarButton = null;
        if (this.toolbarButtonList.isEmpty()) {
            return;
        } else {
            for (ToolbarButton toolbarButton_ : this.toolbarButtonList) {
                if (type == toolbarButton_.getType()) {
                    toolbarButton = toolbarButton_;
                    break;
                }
            }
        }
        if (toolbarButton == null) {
            return;
        }

        if (button == null) {
            return;
        }

        // The button must already be an item of the toolbar, because its index feeds the offset.
        int index = this.toolBar.getItems().indexOf(button);
        if (index < 0) {
            return;
        }

        if (this.updatedButtons) {
            throw new RuntimeException("you cannot setButton, after updatedButtons.");
        }

        toolbarButton.setButton(button);

        if (this.toolBarOffset < 0) {
            this.toolBarOffset = index;
        } else {
            this.toolBarOffset = Math.min(this.toolBarOffset, index);
        }
    }

    protected void updateButtons() {
        this.updateButtons(false);
    }

    protected void updateButtons(boolean later) {
        if (later) {
            // The FXBufferedThread is made on first use with BUFFERING_TIME of 250 and reused for
            // every later request.
            if (this.updateButtonsThread == null) {
                this.updateButtonsThread = new FXBufferedThread(BUFFERING_TIME, true);
            }

            this.updateButtonsThread.runLater(() -> {
                this.updateButtons__();
            });
        } else {
            this.updateButtons__();
        }
    }

    private void updateButtons__() {
        if (this.toolBar == null) {
            return;
        }

        if (this.toolbarButtonList.isEmpty()) {
            return;
        }

        for (ToolbarButton toolbarButton : this.toolbarButtonList) {
            Button button = toolbarButton.getButton();
            if (button != null) {
                this.toolBar.getItems().remove(button);
            }
        }

        // For example, take items [A, M, J, C] with M, J and C attached and J hidden. The offset
        // is 1 and removing gives [A]. Then M goes in at 1 and C at 2, giving [A, M, C].
        int index = this.toolBarOffset;
        if (index < 0) {
            index = this.toolBar.getItems().size();
        }

        for (ToolbarButton toolbarButton : this.toolbarButtonList) {
            if (!toolbarButton.isShowing()) {
                continue;
            }

            Button button = toolbarButton.getButton();
            if (button != null) {
                this.toolBar.getItems().add(index, button);
                index++;
            }
        }

        this.updatedButtons = true;
    }
}
