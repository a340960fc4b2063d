/*
 * Reads a LAMMPS data file whole at construction and builds, from the comments of its Masses
 * section, an array of element names where index type-1 holds the element of that atom type.
 * toString gives back the text, and getElements hands out a copy of the array. If the read fails,
 * the text stays empty and the elements stay null, so callers see the same result as for a file
 * without a Masses section.
 */
package jalvazo.input.lammps.data;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A LAMMPS data file: its text, and the element of each atom type from the comments of its Masses
 * section ("1 28.0855 # Si").
 */
public class LMData {

    private File file;

    private String text;

    private String[] elements;

    public LMData(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file is null.");
        }

        this.file = file;
        this.text = "";
        this.elements = null;

        try {
            this.text = Files.readString(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // \R matches any line break (\n, \r\n or \r), so files from any platform split into the
        // same lines.
        this.readElements(List.of(this.text.split("\\R", -1)));
    }

    private void readElements(List<String> lines) {
        TreeMap<Integer, String> elementMap = new TreeMap<>();
        boolean inMasses = false;
        for (String line : lines) {
            String trimmed = line.trim();
            if (!inMasses) {
                // The header may carry a trailing comment, hence the "Masses " and "Masses#"
                // forms; the header line itself is skipped by the continue.
                inMasses = trimmed.equals("Masses") || trimmed.startsWith("Masses ") || trimmed.startsWith("Masses#");
                continue;
            }

            // The blank line right after the header is skipped; the first blank line after an
            // entry ends the section.
            if (trimmed.isEmpty()) {
                if (!elementMap.isEmpty()) {
                    break;
                }
                continue;
            }

            String[] words = trimmed.split("#", 2);
            String[] values = words[0].trim().split("\\s+");
            int type;
            try {
                type = Integer.parseInt(values[0]);
            } catch (NumberFormatException e) {
                // A line whose first word is not an integer, such as the next section's header,
                // also ends the section.
                break;
            }

            // For "1 28.0855 # Si", words[1] is " Si" and the element is "Si"; a line with no #
            // maps its type to null.
            String element = words.length > 1 ? words[1].trim().split("\\s+")[0] : null;
            elementMap.put(type, element);
        }

        if (elementMap.isEmpty()) {
            return;
        }

        // The array is as long as the largest type number, so types missing from the section stay
        // null: types 1 and 3 give {e1, null, e3}. Keys below 1 are dropped.
        int numTypes = elementMap.lastKey();
        this.elements = new String[numTypes];
        for (Map.Entry<Integer, String> entry : elementMap.entrySet()) {
            if (entry.getKey() >= 1) {
                this.elements[entry.getKey() - 1] = entry.getValue();
            }
        }
    }

    public File getFile() {
        return this.file;
    }

    /**
     * The element of each atom type, in type order; null without a Masses section.
     */
    public String[] getElements() {
        return this.elements == null ? null : this.elements.clone();
    }

    @Override
    public String toString() {
        return this.text;
    }
}
