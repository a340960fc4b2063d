/*
 * Parses lines of whitespace-separated numbers into rows kept in read order, so the row index is
 * the step index that subclasses pass to getValue. Blank, comment and unparsable lines add no row,
 * and a null list gives no rows.
 */
package jalvazo.project.property.slhmc;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of numbers read from an SLHMC file, one row per step. Lines starting with # are comments.
 */
public abstract class HMCAbstractData {

    private double[][] rows;

    protected HMCAbstractData(List<String> lines) {
        List<double[]> rowList = new ArrayList<>();
        if (lines != null) {
            for (String line : lines) {
                line = line == null ? null : line.trim();
                if (line == null || line.isEmpty() || line.startsWith("#")) {
                    continue;
                }

                String[] words = line.split("\\s+");
                double[] row = new double[words.length];
                try {
                    for (int i = 0; i < words.length; i++) {
                        row[i] = Double.parseDouble(words[i]);
                    }
                } catch (NumberFormatException e) {
                    // One bad word drops the whole line, so "1.0 abc 2.0" adds no row and the
                    // later steps shift up by one.
                    continue;
                }

                rowList.add(row);
            }
        }

        this.rows = rowList.toArray(new double[rowList.size()][]);
    }

    public int numPoints() {
        return this.rows.length;
    }

    /**
     * The value in the column of the step; 0 when missing.
     */
    protected double getValue(int iStep, int column) {
        if (iStep < 0 || iStep >= this.rows.length) {
            return 0.0;
        }

        double[] row = this.rows[iStep];
        // Rows may differ in length; a column past a row's end reads as 0, like a missing step.
        return column < row.length ? row[column] : 0.0;
    }
}
