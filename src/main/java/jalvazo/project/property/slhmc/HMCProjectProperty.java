/*
 * Binds one SLHMC project folder to its file readers. The status and runinfo key-value files are
 * wrapped at construction. The perdft and fpmd data readers are each made by a factory on first
 * request and then shared. The data readers start empty, and callers call reload on them to read
 * the files.
 */
package jalvazo.project.property.slhmc;

import jalvazo.project.property.slhmc.fpmd.HMCProjectFpmd;
import jalvazo.project.property.slhmc.perdft.HMCProjectPerDft;

import java.io.File;

/**
 * The files of an SLHMC project folder.
 */
public class HMCProjectProperty {

    public static final String RUNINFO_NAME = "slhmc.runinfo";

    private HMCProjectStatus status;

    private HMCProjectRuninfo runinfo;

    private HMCProjectAbstractDataFactory<HMCProjectPerDft> perDftFactory;

    private HMCProjectAbstractDataFactory<HMCProjectFpmd> fpmdFactory;

    public HMCProjectProperty(File directory) {
        if (directory == null) {
            throw new IllegalArgumentException("directory is null.");
        }

        this.status = new HMCProjectStatus(new File(directory, "slhmc.status"));
        this.runinfo = new HMCProjectRuninfo(new File(directory, RUNINFO_NAME));

        // The anonymous factories capture directory, so each later creates its reader under the
        // same folder; getProjectData creates it once and then returns the same object.
        this.perDftFactory = new HMCProjectAbstractDataFactory<HMCProjectPerDft>() {
            @Override
            protected HMCProjectPerDft createProjectData() {
                return new HMCProjectPerDft(new File(directory, "slhmc.perdft"));
            }
        };

        this.fpmdFactory = new HMCProjectAbstractDataFactory<HMCProjectFpmd>() {
            @Override
            protected HMCProjectFpmd createProjectData() {
                return new HMCProjectFpmd(new File(directory, "slhmc.fpmd"));
            }
        };
    }

    public HMCProjectStatus getStatus() {
        return this.status;
    }

    public HMCProjectRuninfo getRuninfo() {
        return this.runinfo;
    }

    public HMCProjectAbstractDataFactory<HMCProjectPerDft> getPerDftFactory() {
        return this.perDftFactory;
    }

    public HMCProjectAbstractDataFactory<HMCProjectFpmd> getFpmdFactory() {
        return this.fpmdFactory;
    }
}
