package jalvazo.app.ssh;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * Asks a new name, and optionally a reference to copy.
 */
public class NLFXNewNameDialog {

    public NLFXNewNameDialog(String text, String shortText) {
    }

    public void setAcceptableName(Predicate<String> acceptableName) {
    }

    public void setRefNames(String[] refNames) {
    }

    public Optional<String> showAndWait() {
        return Optional.empty();
    }

    public static String extractName(String rawName) {
        return rawName;
    }

    public static String extractRefName(String rawName) {
        return null;
    }
}
