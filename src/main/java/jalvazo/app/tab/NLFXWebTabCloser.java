/*
 * Removes a web tab from its pane and then fires Tab.CLOSED_EVENT on the tab itself, so the tab's
 * onClosed handlers still run. When the event is an NLFXWebTabEvent marked as dragged out and the
 * browser has a non-blank location, that address first goes to the desktop browser on a new
 * thread.
 */
package jalvazo.app.tab;

import jalvazo.com.webbrowser.WebBrowser;

import java.awt.Desktop;
import java.net.URI;

import javafx.event.Event;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * Closes a web tab. A tab dragged out first opens its page in the desktop browser.
 */
public class NLFXWebTabCloser {

    protected NLFXTab<?> tab;

    protected WebBrowser webBrowser;

    public NLFXWebTabCloser(NLFXTab<?> tab, WebBrowser webBrowser) {
        if (tab == null) {
            throw new IllegalArgumentException("tab is null.");
        }

        this.tab = tab;
        this.webBrowser = webBrowser;
    }

    /**
     * Plain events, such as JavaFX's own close requests, count as not dragged out.
     */
    protected static boolean isDraggedOut(Event event) {
        return (event instanceof NLFXWebTabEvent) && ((NLFXWebTabEvent) event).isDraggedOut();
    }

    public void closeTab(Event event) {
        if (isDraggedOut(event)) {
            String location = this.webBrowser == null ? null : this.webBrowser.getLocation();
            if (location != null && !location.isBlank()) {
                this.browse(location);
            }
        }

        // A tab that is in no pane is not removed, but it still receives CLOSED_EVENT.
        TabPane tabPane = this.tab.getTabPane();
        if (tabPane != null) {
            tabPane.getTabs().remove(this.tab);
        }

        Event.fireEvent(this.tab, new Event(Tab.CLOSED_EVENT));
    }

    private void browse(String location) {
        // A separate thread keeps the JavaFX thread free while the desktop opens the page; a bad
        // URI or any other failure is only printed.
        Thread thread = new Thread(() -> {
            try {
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(new URI(location));
                } else {
                    System.out.println("[Tab] no desktop browser for <" + location + ">.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }
}
