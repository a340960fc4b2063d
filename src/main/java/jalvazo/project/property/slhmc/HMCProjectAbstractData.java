/*
 * Holds the path of one project data file. reload reads the file's lines and passes them to the
 * subclass, which rebuilds its parsed data from them.
 */
package jalvazo.project.property.slhmc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * One data file of an SLHMC project, read again by reload().
 */
public abstract class HMCProjectAbstractData {

    private File file;

    protected HMCProjectAbstractData(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file is null.");
        }

        this.file = file;
    }

    public void reload() {
        List<String> lines = null;
        if (this.file.isFile()) {
            try {
                lines = Files.readAllLines(this.file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A missing or unreadable file passes null, so subclasses must accept null lines.
        this.setLines(lines);
    }

    protected abstract void setLines(List<String> lines);
}
