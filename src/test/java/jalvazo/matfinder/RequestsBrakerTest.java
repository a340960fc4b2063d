/*
 * Tests RequestsBraker with three brake() calls from two threads. It sorts the times at which the
 * calls returned and checks that each pair of neighbours is at least the 200 ms sleep time apart,
 * whichever thread made them.
 */
package jalvazo.matfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class RequestsBrakerTest {

    @Test
    void callsFromTwoThreadsAreSpacedBySleepTime() throws Exception {
        RequestsBraker braker = new RequestsBraker(200L);
        List<Long> times = Collections.synchronizedList(new ArrayList<>());
        Runnable call = () -> {
            braker.brake();
            times.add(System.nanoTime() / 1000000L);
        };

        Thread thread = new Thread(() -> {
            call.run();
            call.run();
        });
        thread.start();
        call.run();
        thread.join();

        assertEquals(3, times.size());
        // Sorting makes the check independent of which thread got through first.
        Collections.sort(times);
        // A few ms of slack for the time between brake() returning and the time being taken.
        assertTrue(times.get(1) - times.get(0) >= 190L, times.toString());
        assertTrue(times.get(2) - times.get(1) >= 190L, times.toString());
    }
}
