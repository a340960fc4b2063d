package jalvazo.com.webbrowser;

import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * A web page view. Build and use it on the FX thread.
 */
public class WebBrowser {

    private WebView webView;

    private boolean stopped;

    public WebBrowser() {
        this.webView = new WebView();
        this.stopped = false;
    }

    public void load(String url) {
        this.stopped = false;
        this.webView.getEngine().load(url);
    }

    public Node getNode() {
        return this.webView;
    }

    public String getTitle() {
        return this.webView.getEngine().getTitle();
    }

    public String getLocation() {
        return this.webView.getEngine().getLocation();
    }

    public void addOnTitleChanged(Consumer<String> onTitleChanged) {
        if (onTitleChanged == null) {
            return;
        }

        this.webView.getEngine().titleProperty().addListener((o, oldValue, newValue) -> {
            onTitleChanged.accept(newValue);
        });
    }

    public void addOnLocationChanged(Consumer<String> onLocationChanged) {
        if (onLocationChanged == null) {
            return;
        }

        this.webView.getEngine().locationProperty().addListener((o, oldValue, newValue) -> {
            onLocationChanged.accept(newValue);
        });
    }

    /**
     * Stops loading and blanks the page.
     */
    public void stop() {
        WebEngine engine = this.webView.getEngine();
        engine.getLoadWorker().cancel();
        engine.loadContent("");
        this.stopped = true;
    }

    public boolean isStopped() {
        return this.stopped;
    }
}
