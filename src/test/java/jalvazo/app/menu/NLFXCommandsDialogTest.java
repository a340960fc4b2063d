/*
 * Checks that NLFXCommandsDialog shows the default LAMMPS command "lmp", that save() trims the
 * field before it stores the value on LMRunningCommandType, and that saving a blank field stores
 * the default again.
 */
package jalvazo.app.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jalvazo.run.lammps.LMRunningCommandType;
import jalvazo.test.FXTestSupport;

import org.junit.jupiter.api.Test;

class NLFXCommandsDialogTest {

    @Test
    void savingStoresTheFieldsAndBlankGivesTheDefaultBack() throws Exception {
        FXTestSupport.runFX(() -> {
            NLFXCommandsDialog dialog = new NLFXCommandsDialog();
            assertEquals("lmp", dialog.getField(LMRunningCommandType.LAMMPS).getText());
            dialog.getField(LMRunningCommandType.LAMMPS).setText(" lmp -echo screen ");
            dialog.save();
            assertEquals("lmp -echo screen", LMRunningCommandType.LAMMPS.getCommand());

            // A single space trims to empty, which save turns back into "lmp".
            dialog.getField(LMRunningCommandType.LAMMPS).setText(" ");
            dialog.save();
            assertEquals("lmp", LMRunningCommandType.LAMMPS.getCommand());
        });
    }
}
