/*
 * Tests LMFXInputFactory set up for a Linux server. The input refers to a data file and two model
 * files placed in the SevenNet additional folder. create() must write lammps_run.inp, in which
 * only the data file name, the dump path, the m3gnet driver and the local model paths change, and
 * copy the data file as lammps_run.data.
 */
package jalvazo.run.lammps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jalvazo.input.lammps.gnn.SevenNetModelType;
import jalvazo.project.lammps.LMProject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LMFXInputFactoryTest {

    @TempDir
    Path dir;

    @Test
    void serverInputRewritesDataDumpDriverAndModelPathsOnly() throws Exception {
        // Models must sit in the SevenNet additional folder for their paths to be rewritten; the
        // /elsewhere path below is outside it and is left alone.
        File modelDir = new File(SevenNetModelType.getAdditionalDirectory(), "factory-model");
        modelDir.mkdirs();
        File a = new File(modelDir, "a.pt");
        File b = new File(modelDir, "b.pt");
        Files.writeString(a.toPath(), "a");
        Files.writeString(b.toPath(), "b");
        Files.writeString(this.dir.resolve("si.data"), "Si\n\n1 atoms\n1 atom types\n");
        Files.writeString(this.dir.resolve("lammps.inp"), String.join("\n", "units metal", "read_data si.data",
                "pair_style e3gnn/parallel", "pair_coeff * * 2 \"" + a + "\" \"" + b + "\" Si",
                "dump d1 all xyz 10 out\\a.xyz", "pair_style m3gnet", "pair_coeff * * /elsewhere/x.pt Si", "run 0"));

        LMFXInputFactory factory = new LMFXInputFactory();
        factory.setLinuxServer(true);
        factory.setBinDirectory("/w/bin");
        factory.setSevenNetDirectory("/w/sev");
        // The model files live outside the temporary folder, so they are deleted even if create()
        // fails.
        try {
            factory.create(new LMProject(this.dir.toFile()));
        } finally {
            a.delete();
            b.delete();
            modelDir.delete();
        }

        List<String> lines = Files.readAllLines(this.dir.resolve("lammps_run.inp"));
        // For example, "<modelDir>/a.pt" in quotes becomes /w/sev/factory-model/a.pt with no
        // quotes. The backslash in the dump path becomes a slash, and the m3gnet style gets
        // /w/bin/m3gnet appended.
        assertEquals(List.of("units metal", "read_data lammps_run.data", "pair_style e3gnn/parallel",
                "pair_coeff * * 2 /w/sev/factory-model/a.pt /w/sev/factory-model/b.pt Si", "dump d1 all xyz 10 out/a.xyz",
                "pair_style m3gnet /w/bin/m3gnet", "pair_coeff * * /elsewhere/x.pt Si", "run 0"), lines);
        // The data file is copied unchanged under the run name.
        assertEquals(Files.readString(this.dir.resolve("si.data")), Files.readString(this.dir.resolve("lammps_run.data")));
    }
}
