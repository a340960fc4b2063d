/*
 * Gives a page either a fixed title and location or a live JavaFX WebEngine, behind one set of
 * getters and read-only properties. The constructor decides which, once. If a title is passed, or
 * one is found for the url through Environments.getWebsites(), no engine is made and the two
 * wrappers hold those values. Otherwise an engine is created and title and location come from it.
 * Each getter tests engine for null to pick its source, and load does nothing when there is no
 * engine.
 */
package jalvazo.app.icon.web;

import jalvazo.com.env.Environments;
import jalvazo.com.fx.FXThread;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.web.WebEngine;

public final class WebEngineWrapper {

    private WebEngine engine;

    private ReadOnlyStringWrapper title;

    private ReadOnlyStringWrapper location;

    protected WebEngineWrapper() {
        this(null);
    }

    protected WebEngineWrapper(String url) {
        this(null, url);
    }

    /**
     * Both strings are trimmed first, so a title of only spaces counts as missing and triggers the
     * lookup. If the lookup also gives a blank title, the engine path is taken and the title and
     * location fields stay null.
     */
    protected WebEngineWrapper(String title, String url) {
        title = title == null ? null : title.trim();
        url = url == null ? null : url.trim();

        if (title == null || title.isEmpty()) {
            if (url != null && !url.isEmpty()) {
                title = Environments.getWebsites().titleWebsite(url);
                title = title == null ? null : title.trim();
            }
        }

        if (title != null && !title.isEmpty()) {
            this.engine = null;

            this.title = new ReadOnlyStringWrapper(this, "title");
            this.title.set(title);

            this.location = new ReadOnlyStringWrapper(this, "location");
            this.location.set(url);
        } else if (Platform.isFxApplicationThread()) {
            this.engine = new WebEngine();
        } else {
            FXThread<WebEngine> thread = new FXThread<WebEngine>(() -> {
                return new WebEngine();
            });

            this.engine = thread.getResult();
        }
    }

    protected WebEngine getWebEngine() {
        return this.engine;
    }

    public void load(String url) {
        if (this.engine == null) {
            return;
        }

        if (Platform.isFxApplicationThread()) {
            this.engine.load(url);
        } else {
            Platform.runLater(() -> {
                this.engine.load(url);
            });
        }
    }

    public String getTitle() {
        if (this.engine == null) {
            return this.title.getValue();
        } else {
            return this.engine.getTitle();
        }
    }

    public ReadOnlyStringProperty titleProperty() {
        if (this.engine == null) {
            return this.title.getReadOnlyProperty();
        } else {
            return this.engine.titleProperty();
        }
    }

    public String getLocation() {
        if (this.engine == null) {
            return this.location.getValue();
        } else {
            return this.engine.getLocation();
        }
    }

    public ReadOnlyStringProperty locationProperty() {
        if (this.engine == null) {
            return this.location.getReadOnlyProperty();
        } else {
            return this.engine.locationProperty();
        }
    }
}
