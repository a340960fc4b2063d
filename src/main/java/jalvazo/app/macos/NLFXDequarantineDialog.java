package jalvazo.app.macos;

/**
 * Asks the user, then removes the quarantine attribute of the program's files.
 */
public class NLFXDequarantineDialog {

    public boolean showAndDequarantine() {
        return false;
    }
}
