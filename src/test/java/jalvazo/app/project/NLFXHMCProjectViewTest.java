/*
 * Tests the graphs of NLFXHMCProjectView, which reads slhmc files from a temporary project folder.
 * The view's node is a BorderPane with a ListView of graph names on the left and the chart for the
 * chosen name in the center. choose selects a name and returns the chart, and values reads one
 * series' x or y values on the FX thread. The tests check that a zero DFT value leaves a gap only
 * in the DFT series, that the error graph needs the atom count from slhmc.runinfo, and that the
 * FPMD graph picks up new rows after a status change.
 */
package jalvazo.app.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.project.property.slhmc.HMCProjectProperty;
import jalvazo.test.FXTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NLFXHMCProjectViewTest {

    /**
     * Three per-step rows with columns as in the header line. Row 2 has 0.0 in the DFT column,
     * which the tests expect to be left out of the DFT series. For the error graph with 2 atoms:
     * row 1 gives (-10.0 - -10.1) / 2 × 1000 = 50, and row 3 gives (-10.4 - -10.3) / 2 × 1000 =
     * -50.
     */
    private static final String PERDFT = "# dft nnp kin baro temp vol dens\n"
            + "-10.0 -10.1 0.5 0.1 300 100 2.0\n"
            + "0.0 -10.2 0.5 0.1 300 100 2.0\n"
            + "-10.4 -10.3 0.5 0.1 300 100 2.0\n";

    @TempDir
    Path dir;

    private BorderPane open() throws Exception {
        // The first constructor argument is null in these tests; only the node is used.
        return FXTestSupport.onFX(() -> (BorderPane) new NLFXHMCProjectView(null, new HMCProjectProperty(this.dir.toFile())).getNode());
    }

    @SuppressWarnings("unchecked")
    private static XYChart<Number, Number> choose(BorderPane pane, String name) throws Exception {
        // The center is read right after the selection, so it is the chart built for the newly
        // chosen name.
        XYChart<Number, Number> chart = FXTestSupport.onFX(() -> {
            ((ListView<String>) pane.getLeft()).getSelectionModel().select(name);
            return (XYChart<Number, Number>) pane.getCenter();
        });
        // The empty runFX call is one more round trip to the FX thread after the selection, before
        // the chart is used.
        FXTestSupport.runFX(() -> {
        });
        return chart;
    }

    private static List<Number> values(XYChart<Number, Number> chart, int series, boolean x) throws Exception {
        return FXTestSupport.onFX(() -> chart.getData().get(series).getData().stream()
                .map(d -> x ? d.getXValue() : d.getYValue()).collect(Collectors.toList()));
    }

    private void write(String name, String text) throws Exception {
        Files.writeString(this.dir.resolve(name), text);
    }

    @Test
    void potentialEnergyGraphLeavesGapOnlyInDftSeries() throws Exception {
        this.write("slhmc.runinfo", "atoms=2\n");
        this.write("slhmc.perdft", PERDFT);
        XYChart<Number, Number> chart = choose(this.open(), "Potential energy");

        assertEquals("Hybrid Monte Carlo", chart.getTitle());
        assertTrue(chart.isLegendVisible());
        assertEquals("DFT", chart.getData().get(0).getName());
        // Steps count from 1: the DFT series has steps 1 and 3 only, while the NNP series keeps
        // all three.
        assertEquals(List.of(1, 3), values(chart, 0, true));
        assertEquals(List.of(1, 2, 3), values(chart, 1, true));
        assertEquals(-10.2, values(chart, 1, false).get(1).doubleValue(), 1e-9);
    }

    @Test
    void errorGraphNeedsAtomCount() throws Exception {
        this.write("slhmc.perdft", PERDFT);
        BorderPane pane = this.open();
        // Without slhmc.runinfo there is no atom count, so the error graph has no series at all.
        assertTrue(choose(pane, "E(DFT)-E(NNP)").getData().isEmpty());

        this.write("slhmc.runinfo", "atoms=2\n");
        // Choosing Volume first changes the selection, so choosing the error graph again builds it
        // anew with atoms=2 now read.
        choose(pane, "Volume");
        XYChart<Number, Number> chart = choose(pane, "E(DFT)-E(NNP)");
        assertEquals(List.of(1, 3), values(chart, 0, true));
        assertEquals(50.0, values(chart, 0, false).get(0).doubleValue(), 1e-6);
        assertEquals(-50.0, values(chart, 0, false).get(1).doubleValue(), 1e-6);
    }

    @Test
    void fpmdGraphReloadsWhenCalculationIdChanges() throws Exception {
        this.write("slhmc.runinfo", "atoms=2\n");
        this.write("slhmc.status", "calculations=1\ncalculating=false\n");
        this.write("slhmc.fpmd", "-5.0 0.1 300\n-5.1 0.2 310\n");
        BorderPane pane = this.open();
        // Only this test puts the pane in a shown stage, since it waits for the view to reload on
        // its own.
        Stage stage = FXTestSupport.onFX(() -> {
            Stage s = new Stage();
            s.setScene(new Scene(pane, 800, 600));
            s.show();
            return s;
        });
        XYChart<Number, Number> chart = choose(pane, "FPMD temperature");
        // FPMD steps count from 0, unlike the HMC graphs, and temperature is the third column.
        assertEquals(List.of(0, 1), values(chart, 0, true));
        assertTrue(chart instanceof LineChart && !chart.isLegendVisible());

        // A third row is appended and calculating turns true; the view is expected to notice this
        // and read the file again.
        Files.writeString(this.dir.resolve("slhmc.fpmd"), "-5.2 0.3 320\n", StandardOpenOption.APPEND);
        this.write("slhmc.status", "calculations=1\ncalculating=true\n");
        // Polls every 200 ms for up to 10 seconds until the series has three points.
        long end = System.currentTimeMillis() + 10000L;
        while (values(chart, 0, true).size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(200L);
        }

        // The stage is closed before the assertions, so a failed assertion still leaves no window
        // open.
        FXTestSupport.runFX(stage::close);
        assertEquals(List.of(0, 1, 2), values(chart, 0, true));
        assertEquals(320.0, values(chart, 0, false).get(2).doubleValue(), 1e-9);
    }
}
