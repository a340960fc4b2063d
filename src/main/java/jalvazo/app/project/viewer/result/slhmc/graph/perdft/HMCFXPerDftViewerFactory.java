/*
 * Maps a display name to one of eight per-step graph controllers by the name's position in NAMES,
 * returning null for any other name. The order of NAMES and the switch cases must change together;
 * moving one name without its case opens the wrong graph.
 */
package jalvazo.app.project.viewer.result.slhmc.graph.perdft;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.app.project.viewer.result.graph.NLFXGraphViewerController;
import jalvazo.project.property.slhmc.HMCProjectProperty;

import java.util.List;

/**
 * Creates the per-DFT graphs by their names.
 */
public final class HMCFXPerDftViewerFactory {

    /**
     * Eight names, where index i selects case i below; "Volume", for example, is index 5.
     */
    public static final List<String> NAMES = List.of("Potential energy", "Total energy NVT", "Total energy NPT",
            "Kinetic energy", "Temperature", "Volume", "Density", "E(DFT)-E(NNP)");

    private HMCFXPerDftViewerFactory() {
    }

    /**
     * The graph of the name, or null for an unknown name.
     */
    public static NLFXGraphViewerController create(String name, NLFXProjectController projectController,
            HMCProjectProperty projectProperty) {

        // Matching is exact and case-sensitive, so "volume" gives -1 and reaches default.
        switch (NAMES.indexOf(name)) {
        case 0:
            return new HMCFXPerDftPotEngViewerController(projectController, projectProperty);
        case 1:
            return new HMCFXPerDftTotEngNVTViewerController(projectController, projectProperty);
        case 2:
            return new HMCFXPerDftTotEngNPTViewerController(projectController, projectProperty);
        case 3:
            return new HMCFXPerDftKinEngViewerController(projectController, projectProperty);
        case 4:
            return new HMCFXPerDftTempViewerController(projectController, projectProperty);
        case 5:
            return new HMCFXPerDftVolumeViewerController(projectController, projectProperty);
        case 6:
            return new HMCFXPerDftDensityViewerController(projectController, projectProperty);
        case 7:
            return new HMCFXPerDftErrEngViewerController(projectController, projectProperty);
        default:
            return null;
        }
    }
}
