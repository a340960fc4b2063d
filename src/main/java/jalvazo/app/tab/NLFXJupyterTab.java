/*
 * Provides one tab per `JupyterMode`, each wrapping an `NLFXJupyter` view, cached in a static map
 * and rebuilt once the cached tab has been closed. Close requests are consumed and passed to a
 * closer created on the first request. When the tab is actually closed, it is marked dead, its web
 * browser is stopped and its content is dropped. Escape and shortcut+F are forwarded to the view's
 * principal node. The title, tooltip and icon depend on the mode.
 */
package jalvazo.app.tab;

import jalvazo.app.NLFXMainController;
import jalvazo.app.jupyter.NLFXJupyter;
import jalvazo.app.jupyter.NLFXMatlantisIcon;
import jalvazo.com.jupyter.JupyterMode;
import jalvazo.com.svg.SVGLibrary;
import jalvazo.com.webbrowser.WebBrowser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public final class NLFXJupyterTab extends NLFXTab<NLFXJupyter> {

    private static final double GRAPHIC_SIZE = 14.0;
    private static final String GRAPHIC_CLASS = "piclight-button";

    /**
     * Created on the first `getInstance` call and keyed by mode.
     */
    private static Map<JupyterMode, NLFXJupyterTab> instanceMap = null;

    /**
     * Set to false in the closed handler. `getInstance` then builds a fresh tab for that mode.
     */
    private boolean alive = true;

    private NLFXWebTabCloser closer = null;

    /**
     * Returns the cached tab when it is still alive; otherwise it builds a new view and tab and
     * caches them. If building throws `IOException`, the error is printed and the earlier value is
     * returned: null when nothing was cached, otherwise the closed tab, which is put back into the
     * map.
     */
    protected static NLFXJupyterTab getInstance(NLFXMainController mainController,
            JupyterMode jupyterMode) {

        if (instanceMap == null) {
            instanceMap = new HashMap<JupyterMode, NLFXJupyterTab>();
        }

        NLFXJupyterTab instance = instanceMap.get(jupyterMode);

        if ((instance == null) || (!instance.alive)) {
            try {
                NLFXJupyter jupyter = new NLFXJupyter(mainController, jupyterMode);
                instance = new NLFXJupyterTab(jupyter);
                instance.setContent(jupyter.getNode());
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (instance != null) {
                instanceMap.put(jupyterMode, instance);
            }
        }

        return instance;
    }

    private NLFXJupyterTab(NLFXJupyter jupyter) {
        super(jupyter);
        this.setupOnCloseRequest();
        this.setupOnClosed();
        this.setupOnSelected();
        this.setupTabTitle();
    }

    protected void showAtomsCode() {
        this.body.showAtomsCode();
    }

    private void setupOnCloseRequest() {
        // An already consumed event is ignored. Consuming it keeps the tab from closing at once
        // and leaves the decision to the closer, which receives the event.
        this.setOnCloseRequest(event -> {
            if ((event == null) || event.isConsumed()) {
                return;
            }

            event.consume();

            if (this.closer == null) {
                this.closer = new NLFXJupyterTabCloser(this, this.body);
            }

            this.closer.closeTab(event);
        });
    }

    private void setupOnClosed() {
        this.appendOnClosed(event -> {
            JupyterMode jupyterMode = this.body.getJupyterMode();
            String label = jupyterMode == null ? null : jupyterMode.toString();
            label = label == null ? "NULL" : label;

            System.out.println("[Tab] JupyterLab is closed. (" + label + ")");

            // Marks this cached tab as dead so the next `getInstance` for this mode creates a new
            // one.
            this.alive = false;

            WebBrowser webBrowser = this.body.getWebBrowser();
            if (webBrowser != null) {
                if (!webBrowser.isStopped()) {
                    webBrowser.stop();
                }
            }

            this.setContent(null);
        });
    }

    private void setupOnSelected() {
        this.appendOnSelectionChanged(event -> {
            JupyterMode jupyterMode = this.body.getJupyterMode();
            String label = jupyterMode == null ? null : jupyterMode.toString();
            label = label == null ? "NULL" : label;

            if (this.isSelected()) {
                System.out.println("[Tab] JupyterLab is shown. (" + label + ")");
            } else {
                System.out.println("[Tab] JupyterLab is hidden. (" + label + ")");
            }
        });
    }

    private void setupTabTitle() {
        JupyterMode jupyterMode = this.body.getJupyterMode();
        // Only the `MATLANTIS` mode gets its own title and icon; every other mode, including null,
        // gets the generic Python-icon title. The leading space separates the title from the icon.
        if (jupyterMode == JupyterMode.MATLANTIS) {
            this.setTabTitle(" Matlantis");
            this.setTooltip(new Tooltip("Matlantis"));

            this.setTabGraphic(new NLFXMatlantisIcon(GRAPHIC_SIZE));
        } else {
            this.setTabTitle(" Jupyter Lab");
            this.setTooltip(new Tooltip("Jupyter Lab"));

            this.setTabGraphic(SVGLibrary.getGraphic(SVGLibrary.SVGData.PYTHON,
                    GRAPHIC_SIZE, null, GRAPHIC_CLASS));
        }
    }

    @Override
    protected void onDragOut() {
        // Dragging the tab out goes through the same close-request handler, using an event built
        // with `true`.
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
        // Only Escape and shortcut+F are forwarded. The event goes to the principal node's own key
        // handler when one is set; other keys are ignored.
        if (KeyCode.ESCAPE.equals(keyCode)) {
            modified = true;
        } else if (event.isShortcutDown() && KeyCode.F.equals(keyCode)) {
            modified = true;
        }

        if (modified) {
            Node node = this.body.getPrincipalNode();
            EventHandler<? super KeyEvent> handler = node == null ? null : node.getOnKeyPressed();
            if (handler != null) {
                handler.handle(event);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only to itself, as with reference identity.
        if (this == obj)
            return true;

        return false;
    }
}
