package jalvazo.app.tab;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.input.KeyEvent;

/**
 * A tab around a body. Handlers appended for closing and selection run after the earlier ones.
 */
public abstract class NLFXTab<B> extends Tab {

    protected B body;

    protected NLFXTab(B body) {
        super();

        if (body == null) {
            throw new IllegalArgumentException("body is null.");
        }

        this.body = body;
    }

    protected void setTabTitle(String title) {
        this.setText(title);
    }

    protected void setTabGraphic(Node graphic) {
        this.setGraphic(graphic);
    }

    protected void appendOnClosed(EventHandler<Event> handler) {
        this.setOnClosed(chain(this.getOnClosed(), handler));
    }

    protected void appendOnSelectionChanged(EventHandler<Event> handler) {
        this.setOnSelectionChanged(chain(this.getOnSelectionChanged(), handler));
    }

    private static EventHandler<Event> chain(EventHandler<Event> first, EventHandler<Event> second) {
        if (first == null) {
            return second;
        }

        if (second == null) {
            return first;
        }

        return event -> {
            first.handle(event);
            second.handle(event);
        };
    }

    /**
     * Called when the tab header is dragged and released outside the tab pane.
     */
    protected abstract void onDragOut();

    /**
     * Called for keys pressed while the tab is selected.
     */
    protected abstract void onKeyPressed(KeyEvent event);
}
