package jalvazo.app.ssh;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Edits a list of names: reorder, add, remove and rename.
 */
public class NLFXEditNameDialog {

    public NLFXEditNameDialog(String text, String shortText) {
    }

    public void setAcceptableName(Predicate<String> acceptableName) {
    }

    public void setRefNames(String[] refNames) {
    }

    public void addName(String name) {
    }

    public Optional<String[]> showAndWait() {
        return Optional.empty();
    }

    public static boolean equalsNames(String[] names1, String[] names2) {
        return Arrays.equals(names1, names2);
    }
}
