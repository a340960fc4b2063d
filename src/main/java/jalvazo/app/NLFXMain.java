/*
 * Launches the JavaFX application: it clears the macOS quarantine when a dequarantiner is
 * available and reports the program quarantined, then builds the main window and shows it. The
 * stage passed to start is kept in a static field so that later dialogs can take it as owner.
 */
package jalvazo.app;

import jalvazo.app.macos.MacOSDequarantiner;

import java.net.URL;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Dialog;
import javafx.stage.Stage;

/**
 * The start of the program: opens the main window.
 */
public class NLFXMain extends Application {

    private static final String STYLE_SHEET = "NLFXMain.css";

    /**
     * Set once in start and null before that, so dialogs created earlier get no owner.
     */
    private static Stage mainStage = null;

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception {
        MacOSDequarantiner dequarantiner = MacOSDequarantiner.getInstance();
        if (dequarantiner != null && dequarantiner.isQuarantined()) {
            dequarantiner.dequarantine();
        }

        mainStage = stage;
        NLFXMainController mainController = new NLFXMainController(stage);
        mainController.getStage().show();
    }

    /**
     * The URL text of the program's style sheet.
     */
    public static String getStyleSheet() {
        // The CSS is looked up next to this class, and a missing file yields null, which both
        // initializeStyleSheets overloads treat as nothing to add.
        URL url = NLFXMain.class.getResource(STYLE_SHEET);
        return url == null ? null : url.toExternalForm();
    }

    public static void initializeStyleSheets(Scene scene) {
        String styleSheet = getStyleSheet();
        if (scene != null && styleSheet != null) {
            scene.getStylesheets().add(styleSheet);
        }
    }

    public static void initializeStyleSheets(Dialog<?> dialog) {
        String styleSheet = getStyleSheet();
        if (dialog != null && styleSheet != null) {
            dialog.getDialogPane().getStylesheets().add(styleSheet);
        }
    }

    public static void initializeDialogOwner(Dialog<?> dialog) {
        // An owner is set only while the main window is showing; otherwise the dialog stays
        // unowned.
        if (dialog != null && mainStage != null && mainStage.isShowing()) {
            dialog.initOwner(mainStage);
        }
    }
}
