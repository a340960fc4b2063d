/*
 * Shows a `WebBrowser` in a tab whose title follows the page title, or the location when there is
 * no usable title, and whose tooltip shows the location. Close requests are consumed and passed to
 * a lazily created closer. The closed handler stops the browser and drops the content. Escape and
 * shortcut+F are forwarded to an optional principal node. URL comparison normalises trailing
 * slashes and maps any URL under a grouped site prefix to that prefix, so all pages of one grouped
 * site compare equal. Two tabs are equal when they wrap the same browser instance.
 */
package jalvazo.app.tab;

import jalvazo.com.env.Environments;
import jalvazo.com.webbrowser.WebBrowser;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public final class NLFXWebTab extends NLFXTab<WebBrowser> {

    /**
     * Grouped site prefixes, each normalised to end in exactly one slash, built when the class is
     * loaded. They are checked in this order.
     */
    private static final String[] GROUPED_URLs = {
                correctSlashOfURL(Environments.getWebsites().getDocumentsWebsiteEN(true)),
                correctSlashOfURL(Environments.getWebsites().getDocumentsWebsiteEN(false)),
                correctSlashOfURL(Environments.getWebsites().getDocumentsWebsiteJP(true)),
                correctSlashOfURL(Environments.getWebsites().getDocumentsWebsiteJP(false)),
                correctSlashOfURL(Environments.getWebsites().getAdvanceNanoLaboChatbotWebsite()),
                correctSlashOfURL(Environments.getWebsites().getAdvanceNeuralMDWebsiteEN()),
                correctSlashOfURL(Environments.getWebsites().getAdvanceNeuralMDWebsiteJP()),
                correctSlashOfURL(Environments.getWebsites().getAdvanceNeuralMDFfdbWebsite()) };

    /**
     * Trims the URL, strips every trailing slash, then adds exactly one. For example " a/b// "
     * becomes "a/b/". Null stays null, and an empty or all-slash string becomes empty with no
     * slash added.
     */
    private static String correctSlashOfURL(String url) {
        url = url == null ? null : url.trim();
        while ((url != null) && !url.isEmpty()) {
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            } else {
                break;
            }
        }
        if (url != null && !url.isEmpty()) {
            url += "/";
        }

        return url;
    }

    /**
     * Normalises the URL, then returns the first grouped prefix it starts with, or else the
     * normalised URL. For example, with prefix "p/" the location "p/page" becomes "p/page/", which
     * starts with "p/", so "p/" is returned.
     */
    private static String correctURL(String url) {
        url = url == null ? null : correctSlashOfURL(url);
        if (url != null && !url.isEmpty()) {
            for (String groupedURL : GROUPED_URLs) {
                if (url.startsWith(groupedURL)) {
                    return groupedURL;
                }
            }
        }

        return url;
    }

    /**
     * May be null; key forwarding then does nothing.
     */
    private Node principalNode;

    /**
     * Created on the first close request and reused for later ones.
     */
    private NLFXWebTabCloser closer;

    protected NLFXWebTab(WebBrowser webBrowser) {
        this(webBrowser, null);
    }

    /**
     * The handlers and browser listeners are registered first, and the title is then set once from
     * the browser's current state.
     */
    protected NLFXWebTab(WebBrowser webBrowser, Node principalNode) {
        super(webBrowser);

        this.principalNode = principalNode;
        this.closer = null;

        this.setupOnCloseRequest();
        this.setupOnClosed();
        this.setupOnSelected();
        this.setupContent();
        this.updateTabTitle();
    }

    private void setupOnCloseRequest() {
        // An already consumed event is ignored. Consuming it stops the tab from closing directly
        // and leaves the decision to the closer.
        this.setOnCloseRequest(event -> {
            if ((event == null) || event.isConsumed()) {
                return;
            }

            event.consume();

            if (this.closer == null) {
                this.closer = new NLFXWebTabCloser(this, this.body);
            }

            this.closer.closeTab(event);
        });
    }

    private void setupOnClosed() {
        this.appendOnClosed(event -> {
            System.out.println("[Tab] WebBrowser <" + this.body.getLocation() + "> is closed.");

            // The browser is stopped only when it is not already stopped, then the content is
            // dropped.
            if (!this.body.isStopped()) {
                this.body.stop();
            }

            this.setContent(null);
        });
    }

    private void setupOnSelected() {
        this.appendOnSelectionChanged(event -> {
            if (this.isSelected()) {
                System.out.println("[Tab] WebBrowser <" + this.body.getLocation() + "> is shown.");
            } else {
                System.out
                        .println("[Tab] WebBrowser <" + this.body.getLocation() + "> is hidden.");
            }
        });
    }

    private void setupContent() {
        // Both title and location changes recompute the tab title and tooltip.
        this.body.addOnTitleChanged((title) -> {
            this.updateTabTitle();
        });

        this.body.addOnLocationChanged((location) -> {
            this.updateTabTitle();
        });
    }

    private void updateTabTitle() {
        String title = this.body.getTitle();
        String location = this.body.getLocation();

        // A null, blank or "about:blank" title (case ignored) is replaced by the location. The
        // tooltip always shows the location.
        if ((title == null) || title.isBlank() || "about:blank".equalsIgnoreCase(title)) {
            this.setTabTitle(this.body.getLocation());
        } else {
            this.setTabTitle(title);
        }

        this.setTooltip(new Tooltip(location));
    }

    @Override
    protected void onDragOut() {
        // Dragging the tab out is handled as a close request, using an event built with `true`.
        if (this.getOnCloseRequest() != null) {
            this.getOnCloseRequest().handle(new NLFXWebTabEvent(true));
        }
    }

    @Override
    protected void onKeyPressed(KeyEvent event) {
        if (event == null) {
            return;
        }

        KeyCode keyCode = event.getCode();
        if (keyCode == null) {
            return;
        }

        boolean modified = false;
        // Only Escape and shortcut+F reach the principal node's key handler; other keys are
        // ignored.
        if (KeyCode.ESCAPE.equals(keyCode)) {
            modified = true;
        } else if (event.isShortcutDown() && KeyCode.F.equals(keyCode)) {
            modified = true;
        }

        if (modified) {
            Node node = this.principalNode;
            EventHandler<? super KeyEvent> handler = node == null ? null : node.getOnKeyPressed();
            if (handler != null) {
                handler.handle(event);
            }
        }
    }

    /**
     * Compares both URLs after `correctURL`, so trailing-slash differences are ignored and two
     * pages under the same grouped prefix count as equal. A null current location matches only a
     * null argument.
     */
    public boolean equalsURL(String url) {
        String thisURL = this.body.getLocation();

        thisURL = correctURL(thisURL);
        url = correctURL(url);

        if (thisURL != null) {
            return thisURL.equals(url);
        } else {
            return (thisURL == url);
        }
    }

    /**
     * True for this tab itself, or for another `NLFXWebTab` wrapping the very same `WebBrowser`
     * instance (reference comparison). False for null and for any other class.
     */
    public boolean equalsWebBrowser(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (this.getClass() != obj.getClass()) {
            return false;
        }

        NLFXWebTab other = (NLFXWebTab) obj;
        if (this.body == other.body) {
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Two tabs over one browser instance are therefore equal.
        return this.equalsWebBrowser(obj);
    }
}
