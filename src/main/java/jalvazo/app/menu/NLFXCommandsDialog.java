package jalvazo.app.menu;

/**
 * The dialog of the program commands: one field per LMRunningCommandType.
 */
public class NLFXCommandsDialog {

    public void showAndSave() {
    }
}
