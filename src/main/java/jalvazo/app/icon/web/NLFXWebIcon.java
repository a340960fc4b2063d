package jalvazo.app.icon.web;

import jalvazo.app.tab.NLFXTabs;

import javafx.scene.Node;
import javafx.scene.control.Button;

/**
 * An icon of the Home tab for one website: its label is the site's title, and a click opens the
 * page in a web tab.
 */
public class NLFXWebIcon {

    private WebEngineWrapper wrapper;

    private Button button;

    public NLFXWebIcon(NLFXTabs tabs, String url) {
        if (tabs == null) {
            throw new IllegalArgumentException("tabs is null.");
        }

        this.wrapper = new WebEngineWrapper(url);
        // A URL without a fixed title is loaded so that the page gives the title.
        if (this.wrapper.getWebEngine() != null) {
            this.wrapper.load(url);
        }

        this.button = new Button();
        this.button.getStyleClass().add("web-icon");
        this.button.textProperty().bind(this.wrapper.titleProperty());
        this.button.setOnAction(event -> tabs.openWebPage(url));
    }

    public Node getNode() {
        return this.button;
    }

    public String getTitle() {
        return this.wrapper.getTitle();
    }
}
