/*
 * Starts the JavaFX toolkit once per JVM and runs test code on the FX thread. onFX posts a
 * callable with Platform.runLater, blocks the caller on a latch for up to 30 seconds, and then
 * returns the result or rethrows what the callable threw. runFX wraps a Runnable the same way.
 */
package jalvazo.test;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the FX toolkit once for the tests, and runs code on the FX thread.
 */
public final class FXTestSupport {

    /**
     * Read and set only inside the synchronized startFX, so concurrent callers start the toolkit
     * once.
     */
    private static boolean started = false;

    private FXTestSupport() {
    }

    public static synchronized void startFX() {
        if (started) {
            return;
        }

        CountDownLatch latch = new CountDownLatch(1);
        // Platform.startup may only be called once per JVM, and the flag keeps later calls from
        // reaching it again.
        Platform.startup(latch::countDown);
        // Keeps the toolkit running after the last window closes, so later tests can still post
        // work.
        Platform.setImplicitExit(false);
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        started = true;
    }

    public static <T> T onFX(Callable<T> callable) throws Exception {
        startFX();
        // One-element arrays let the FX lambda hand back its result and any error.
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        CountDownLatch latch = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                result[0] = callable.call();
            } catch (Throwable e) {
                error[0] = e;
            } finally {
                latch.countDown();
            }
        });
        // A callable that never finishes ends in this exception rather than a hung test.
        if (!latch.await(30, TimeUnit.SECONDS)) {
            throw new IllegalStateException("FX call timed out");
        }
        // Exceptions are rethrown as they are, and Errors as Errors.
        if (error[0] instanceof Exception) {
            throw (Exception) error[0];
        } else if (error[0] != null) {
            throw (Error) error[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    public static void runFX(Runnable runnable) throws Exception {
        onFX(() -> {
            runnable.run();
            return null;
        });
    }
}
