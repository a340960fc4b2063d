/*
 * Tests NLProperties on a file in a temporary folder. It covers built-in defaults, changes that a
 * fresh instance on the same file reads back, removal that brings the default back, and
 * getUnixProperty preferring a key with a "_unix" suffix.
 */
package jalvazo.com.env;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NLPropertiesTest {

    @TempDir
    Path dir;

    @Test
    void defaultsAreOverriddenAndSavedChangesComeBack() {
        // The file sits in a subfolder that does not yet exist, so the saved values can only be
        // read back if writing creates it.
        File file = new File(this.dir.toFile(), "sub/settings.properties");
        NLProperties prop = new NLProperties(file);
        assertEquals("lmp", prop.getProperty("command_lammps"));
        assertEquals(200L, prop.getLongProperty("pubchem_time_between_calls", 200L));

        prop.setProperty("command_lammps", "lmp_serial");
        prop.setProperty("toolbar_showing_molecule", false);
        prop.setProperty("some_time", "75");

        // A second instance with no save call in between shows that setProperty writes straight to
        // the file.
        NLProperties again = new NLProperties(file);
        assertEquals("lmp_serial", again.getProperty("command_lammps"));
        assertFalse(again.getBoolProperty("toolbar_showing_molecule", true));
        assertEquals(75L, again.getLongProperty("some_time", 1L));

        again.removeProperty("command_lammps");
        // Once the override is removed, a fresh instance sees the default "lmp" again.
        assertEquals("lmp", new NLProperties(file).getProperty("command_lammps"));
    }

    @Test
    void unixPropertyPrefersUnixKey() {
        NLProperties prop = new NLProperties(new File(this.dir.toFile(), "settings.properties"));
        assertNull(prop.getUnixProperty("no_such_key"));
        // With no "_unix" key set, the plain key's value is returned; once the suffixed key
        // exists, it wins.
        assertEquals("mpirun", prop.getUnixProperty("command_mpirun_lm"));
        prop.setProperty("command_mpirun_lm_unix", "mpiexec");
        assertEquals("mpiexec", prop.getUnixProperty("command_mpirun_lm"));
    }
}
