/*
 * Classifies force-field file names by case-insensitive prefix or suffix: a name matches when it
 * starts with any listed prefix or ends with any listed suffix, and null or empty never matches.
 */
package jalvazo.com.forcefield;

/**
 * Tells force-field files from their names.
 */
public final class ForceFieldUtil {

    private ForceFieldUtil() {
    }

    private static boolean matches(String name, String[] prefixes, String[] suffixes) {
        if (name == null || name.isEmpty()) {
            return false;
        }

        // Lowering first lets "FFIELD.REAX" match the lowercase lists.
        String lower = name.toLowerCase();
        for (String prefix : prefixes) {
            if (lower.startsWith(prefix)) {
                return true;
            }
        }

        for (String suffix : suffixes) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The "ffield" prefix also covers "ffield.sannp" and "ffield.nnp", so those names pass both
     * this test and isNeuralMDFileName.
     */
    public static boolean isReaxFileName(String name) {
        return matches(name, new String[] { "ffield" }, new String[] { ".reax", ".reaxff" });
    }

    public static boolean isTersoffFamilyFileName(String name) {
        // ".library.meam" already ends in ".meam", so that entry changes no result.
        return matches(name, new String[0], new String[] { ".tersoff", ".tersoff.mod", ".tersoff.modc",
                ".tersoff.zbl", ".sw", ".meam", ".library.meam" });
    }

    public static boolean isEAMFamilyFileName(String name) {
        return matches(name, new String[0], new String[] { ".eam", ".eam.alloy", ".eam.fs", ".adp" });
    }

    public static boolean isNeuralMDFileName(String name) {
        return matches(name, new String[] { "ffield.sannp", "ffield.nnp" }, new String[] { ".nnp", ".sannp" });
    }
}
