/*
 * Tests the main window's tabs against a local HTTP server that answers every path with a page
 * titled "T" followed by that path. start() binds the server to a free port, points three URL
 * properties at its paths and only then builds the main controller on the FX thread; stop()
 * removes the properties and halts the server. Both tests share the one tabs object, so pages
 * opened by one test stay open for the other. Checks on page titles poll through waitFor, because
 * a title can appear after the call that opened the page returns.
 */
package jalvazo.app.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.app.NLFXMainController;
import jalvazo.com.env.Environments;
import jalvazo.test.FXTestSupport;
import jalvazo.ver.Version;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javafx.scene.control.Labeled;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pages of a server on 127.0.0.1 are titled "T" + path; set before NLFXWebTab reads its groups. */
class NLFXTabsTest {

    /**
     * Key and path pairs: each even index is a property key and the next index is the path its URL
     * ends in, so website_chatbot becomes base + "/chat".
     */
    private static final String[] KEYS = { "website_documents_en", "doc", "website_chatbot", "chat",
            "website_neuralmd_ffdb", "ffdb" };

    private static HttpServer server;

    private static String base;

    private static NLFXTabs tabs;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request for /ffdb gets the title "T/ffdb", which is the text the tests wait for on
            // icons and tabs.
            String page = "<html><head><title>T" + exchange.getRequestURI().getPath() + "</title></head></html>";
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The port is read after start() because only then is the chosen port known.
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        for (int i = 0; i < KEYS.length; i += 2) {
            Environments.getProp().setProperty(KEYS[i], base + "/" + KEYS[i + 1]);
        }
        // Must run after the properties are set, so the controller and its tabs see the local
        // URLs.
        tabs = FXTestSupport.onFX(() -> new NLFXMainController(new Stage()).getTabs());
    }

    @AfterAll
    static void stop() {
        for (int i = 0; i < KEYS.length; i += 2) {
            // Clears the keys from the shared Environments properties, so later code in the same
            // run reads no local URLs.
            Environments.getProp().removeProperty(KEYS[i]);
        }
        server.stop(0);
    }

    /**
     * Polls on the FX thread up to 150 times with 100 ms between tries (about 15 seconds), then
     * asserts once more so a failure reports the last text seen.
     */
    private static void waitFor(String expected, Callable<String> actual) throws Exception {
        for (int i = 0; i < 150 && !expected.equals(FXTestSupport.onFX(actual)); i++) {
            Thread.sleep(100L);
        }
        assertEquals(expected, FXTestSupport.onFX(actual));
    }

    @Test
    void homeIconsShowFixedOrPageTitles() throws Exception {
        // The first tab holds the home icons: child 2 has a fixed label, while child 5 takes the
        // title of the page its URL serves.
        Pane icons = FXTestSupport.onFX(() -> (Pane) tabs.getTabPane().getTabs().get(0).getContent());
        assertEquals("Chatbot", FXTestSupport.onFX(() -> ((Labeled) icons.getChildren().get(2)).getText()));
        waitFor("T/ffdb", () -> ((Labeled) icons.getChildren().get(5)).getText());
    }

    @Test
    void openWebPageSelectsTabOfSameGroup() throws Exception {
        String doc = base + "/doc/" + Version.VERSION_OF_DOCUMENTS;
        NLFXWebTab docTab = FXTestSupport.onFX(() -> tabs.openWebPage(doc + "/a.html"));
        // The tab text becomes the page title, e.g. "T/doc/<version>/a.html" for a.html under the
        // doc group.
        waitFor("T/doc/" + Version.VERSION_OF_DOCUMENTS + "/a.html", () -> docTab.getText());

        NLFXWebTab ffdbTab = FXTestSupport.onFX(() -> tabs.openWebPage(base + "/ffdb/b.html"));
        assertNotSame(docTab, ffdbTab);
        // c.html lies under the same doc prefix as a.html, so the existing doc tab is returned and
        // selected instead of a new one; the ffdb page opened a separate tab.
        assertSame(docTab, FXTestSupport.onFX(() -> tabs.openWebPage(doc + "/c.html")));
        assertSame(docTab, FXTestSupport.onFX(() -> tabs.getTabPane().getSelectionModel().getSelectedItem()));

        // A plain close removes the tab and stops its browser.
        FXTestSupport.runFX(() -> docTab.getOnCloseRequest().handle(new NLFXWebTabEvent(false)));
        assertTrue(FXTestSupport.onFX(() -> !tabs.getTabPane().getTabs().contains(docTab) && docTab.body.isStopped()));
        assertTrue(FXTestSupport.onFX(() -> tabs.getTabPane().getTabs().contains(ffdbTab)));
    }
}
