package jalvazo.com.fx;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

/**
 * Runs a callable on the FX thread (at once when already there) and hands back its result.
 */
public class FXThread<T> {

    private T result;

    private CountDownLatch latch;

    public FXThread(Callable<T> callable) {
        if (callable == null) {
            throw new IllegalArgumentException("callable is null.");
        }

        this.result = null;
        this.latch = new CountDownLatch(1);

        if (Platform.isFxApplicationThread()) {
            this.call(callable);
        } else {
            Platform.runLater(() -> this.call(callable));
        }
    }

    private void call(Callable<T> callable) {
        try {
            this.result = callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.latch.countDown();
        }
    }

    /**
     * Waits for the callable; null when it failed.
     */
    public T getResult() {
        try {
            this.latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }

        return this.result;
    }
}
