/*
 * Closes Jupyter tabs on top of the web tab closer. A close that is not a drag-out asks for
 * confirmation and stops the Jupyter server before the tab is removed. A dragged-out tab skips
 * both steps and goes straight to NLFXWebTabCloser.closeTab.
 */
package jalvazo.app.tab;

import jalvazo.app.NLFXMain;
import jalvazo.app.jupyter.NLFXJupyter;

import java.util.Optional;

import javafx.event.Event;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Closes a Jupyter tab: a plain close asks first and stops the Jupyter server.
 */
public class NLFXJupyterTabCloser extends NLFXWebTabCloser {

    private NLFXJupyter jupyter;

    public NLFXJupyterTabCloser(NLFXJupyterTab tab, NLFXJupyter jupyter) {
        // A null jupyter gives the base class no browser, so a drag-out then opens nothing in the
        // desktop browser.
        super(tab, jupyter == null ? null : jupyter.getWebBrowser());
        this.jupyter = jupyter;
    }

    @Override
    public void closeTab(Event event) {
        if (!isDraggedOut(event)) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            NLFXMain.initializeStyleSheets(alert);
            NLFXMain.initializeDialogOwner(alert);
            alert.setHeaderText("Close this tab ?");

            Optional<ButtonType> optButtonType = alert.showAndWait();
            if (optButtonType == null || !optButtonType.isPresent() || !ButtonType.OK.equals(optButtonType.get())) {
                return;
            }

            if (this.jupyter != null) {
                this.jupyter.stop();
            }
        }

        super.closeTab(event);
    }
}
