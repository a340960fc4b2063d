/*
 * Tests LMInput on a small LAMMPS input. It checks how comments, blank lines, '&' continuations
 * and quoted values are read. It checks that a copy can be edited without touching the original,
 * and how commands are written back out.
 */
package jalvazo.input.lammps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LMInputTest {

    @TempDir
    Path dir;

    @Test
    void readsEditsAndWritesAnInput() throws Exception {
        File file = this.dir.resolve("lammps.inp").toFile();
        // The input has a comment line, a blank line, a trailing comment, a line continued with
        // '&', a quoted value with a space, and a quoted path with a backslash.
        Files.writeString(file.toPath(), "# header\n\nunits lj   # reduced\npair_coeff * * &\n  1.0 \"a b.pt\"\ndump 1 all xyz 10 \"out\\x.xyz\"\nrun 10\n");
        LMInput input = new LMInput(file);

        // Only units, pair_coeff, dump and run count as commands; the comment and blank lines do
        // not.
        assertEquals(4, input.numCommands());
        assertEquals("lj", input.getCommand("units").getValue());
        // The continued line is read as one command, and quotes are stripped from "a b.pt".
        assertArrayEquals(new String[] { "*", "*", "1.0", "a b.pt" }, input.getCommand("pair_coeff").getValues());

        LMInput copy = input.copy();
        copy.addCommand("mass 1 1.0");
        copy.removeCommand(copy.indexOfCommand("dump"));
        // Index 2 is where the removed dump stood, so dump returns to its place.
        copy.addCommand(2, new LMCommand("dump", new String[] { "1", "all", "xyz", "10", "out/x y.xyz" }));

        // The original is unchanged by the edits to the copy. The continued line is written as one
        // line, and the trailing comment and quotes are kept.
        assertEquals("units lj   # reduced\npair_coeff * *    1.0 \"a b.pt\"\ndump 1 all xyz 10 \"out\\x.xyz\"\nrun 10\n",
                input.toString());
        // The plain addCommand placed mass before run, not at the end. The new dump value with a
        // space is written back in quotes.
        assertEquals("units lj   # reduced\npair_coeff * *    1.0 \"a b.pt\"\ndump 1 all xyz 10 \"out/x y.xyz\"\nmass 1 1.0\nrun 10\n",
                copy.toString());
        assertArrayEquals(new int[] { 2 }, copy.indexesOfCommand("dump"));
    }
}
