package jalvazo.app.tab;

import javafx.event.Event;
import javafx.scene.control.Tab;

/**
 * A close request of a web tab; draggedOut tells that the tab was dragged out of the window.
 */
public class NLFXWebTabEvent extends Event {

    private static final long serialVersionUID = 1L;

    private boolean draggedOut;

    public NLFXWebTabEvent(boolean draggedOut) {
        super(Tab.TAB_CLOSE_REQUEST_EVENT);
        this.draggedOut = draggedOut;
    }

    public boolean isDraggedOut() {
        return this.draggedOut;
    }
}
