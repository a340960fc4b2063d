/*
 * Maps a display name to one of three graph controllers by the name's position in NAMES. The order
 * of NAMES and the switch cases must change together.
 */
package jalvazo.app.project.viewer.result.slhmc.graph.fpmd;

import jalvazo.app.project.NLFXProjectController;
import jalvazo.app.project.viewer.result.graph.NLFXGraphViewerController;
import jalvazo.project.property.slhmc.HMCProjectProperty;

import java.util.List;

/**
 * Creates the FPMD graphs by their names.
 */
public final class HMCFXFpmdViewerFactory {

    /**
     * Also serves as the list of choices; positions 0 to 2 match the cases below.
     */
    public static final List<String> NAMES = List.of("FPMD potential energy", "FPMD kinetic energy", "FPMD temperature");

    private HMCFXFpmdViewerFactory() {
    }

    /**
     * The graph of the name, or null for an unknown name.
     */
    public static NLFXGraphViewerController create(String name, NLFXProjectController projectController,
            HMCProjectProperty projectProperty) {

        // Matching uses equals, so it is exact and case-sensitive. An unknown name gives -1 and
        // reaches default.
        switch (NAMES.indexOf(name)) {
        case 0:
            return new HMCFXFpmdPotEngViewerController(projectController, projectProperty);
        case 1:
            return new HMCFXFpmdKinEngViewerController(projectController, projectProperty);
        case 2:
            return new HMCFXFpmdTempViewerController(projectController, projectProperty);
        default:
            return null;
        }
    }
}
