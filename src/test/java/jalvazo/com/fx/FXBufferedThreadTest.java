/*
 * Tests FXBufferedThread, which queues tasks and runs them on the FX thread. One case checks that
 * queued tasks wait out the buffer time and keep their order. Another checks that with first
 * sleeping turned off, a lone task skips the wait. The last checks that calling
 * waitUntilRunningEnds on the FX thread itself runs the queue at once. The FX toolkit is started
 * once, before all the tests.
 */
package jalvazo.com.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.test.FXTestSupport;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FXBufferedThreadTest {

    @BeforeAll
    static void start() {
        FXTestSupport.startFX();
    }

    @Test
    void runsQueuedTasksInOrderOnFXAfterBuffering() {
        // The first argument is the buffer time in ms that the elapsed-time check below relies on.
        FXBufferedThread thread = new FXBufferedThread(300L, true);
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        long start = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            // A copy of i, because a lambda can only capture an effectively final value.
            int n = i;
            thread.runLater(() -> log.add(n + (Platform.isFxApplicationThread() ? "fx" : "other")));
        }
        thread.waitUntilRunningEnds();
        assertTrue(System.currentTimeMillis() - start >= 300L);
        // Every task ran on the FX thread, in the order it was queued.
        assertEquals(List.of("0fx", "1fx", "2fx", "3fx", "4fx"), log);
    }

    @Test
    void firstTaskOfIdleSpellRunsAtOnceWithoutFirstSleeping() throws Exception {
        FXBufferedThread thread = new FXBufferedThread(1000L, true);
        // With first sleeping off, a task queued while the thread is idle runs well inside the
        // 1000 ms buffer; the 800 ms limit leaves slack.
        thread.setFirstSleeping(false);
        long start = System.currentTimeMillis();
        thread.runLater(() -> {
        });
        thread.waitUntilRunningEnds();
        assertTrue(System.currentTimeMillis() - start < 800L);
    }

    @Test
    void waitOnFXThreadRunsQueuedTasksAtOnce() throws Exception {
        FXBufferedThread thread = new FXBufferedThread(2000L, true);
        List<String> log = new ArrayList<>();
        // Called on the FX thread, waitUntilRunningEnds runs both queued tasks before returning,
        // so the log already holds 2 entries despite the 2000 ms buffer.
        int size = FXTestSupport.onFX(() -> {
            thread.runLater(() -> log.add("a"));
            thread.runLater(() -> log.add("b"));
            thread.waitUntilRunningEnds();
            return log.size();
        });
        assertEquals(2, size);
        // A second wait, from the test thread, shows the tasks were not run again: the log is
        // still exactly a, b.
        thread.waitUntilRunningEnds();
        assertEquals(List.of("a", "b"), log);
    }
}
