/*
 * Queues Runnables from any thread and hands them in batches to the FX thread. runLater appends to
 * the queue and starts one worker thread on first use; the worker waits while the queue is empty,
 * sleeps bufferingTime so more tasks can gather, takes the whole queue and posts it with
 * Platform.runLater, then blocks until that batch ends. The running flag, set by runLater and
 * cleared by the worker on an empty queue, lets waitUntilRunningEnds block until the work is done.
 * The queue and flags are guarded by this object's monitor.
 */
package jalvazo.com.fx;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

/**
 * Collects tasks and runs them, in order, on the FX thread after a buffering time, so that a burst
 * of requests costs one pass on the FX thread.
 */
public class FXBufferedThread {

    private long bufferingTime;

    private boolean daemon;

    /**
     * When true every batch waits bufferingTime; when false only a batch that follows straight on
     * another batch waits.
     */
    private boolean firstSleeping;

    /**
     * True from a runLater call until the worker finds the queue empty.
     */
    private boolean running;

    private LinkedList<Runnable> tasks;

    private Thread thread;

    public FXBufferedThread(long bufferingTime, boolean daemon) {
        this.bufferingTime = Math.max(0L, bufferingTime);
        this.daemon = daemon;
        this.firstSleeping = true;
        this.running = false;
        this.tasks = new LinkedList<>();
        this.thread = null;
    }

    /**
     * With false, the first task after an idle spell runs without waiting the buffering time.
     */
    public synchronized void setFirstSleeping(boolean firstSleeping) {
        this.firstSleeping = firstSleeping;
    }

    public synchronized void runLater(Runnable task) {
        if (task == null) {
            return;
        }

        this.tasks.add(task);
        this.running = true;
        // Wakes the worker if it waits on an empty queue, and any thread in waitUntilRunningEnds,
        // which then sees running still true.
        this.notifyAll();

        // Only one worker thread is started; the field stays set after that.
        if (this.thread == null) {
            this.thread = new Thread(() -> this.loop());
            this.thread.setDaemon(this.daemon);
            this.thread.start();
        }
    }

    /**
     * Blocks until no task is queued or running. On the FX thread the queued tasks run at once.
     */
    public void waitUntilRunningEnds() {
        // A waiting FX thread could never run the batch the worker posts with Platform.runLater,
        // so here the queued tasks are drained and run directly instead.
        if (Platform.isFxApplicationThread()) {
            this.runTasks(this.takeTasks());
            return;
        }

        synchronized (this) {
            while (this.running) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    private synchronized List<Runnable> takeTasks() {
        List<Runnable> taken = new ArrayList<>(this.tasks);
        this.tasks.clear();
        return taken;
    }

    private void loop() {
        // Starting as idle makes the first batch follow firstSleeping.
        boolean idle = true;

        while (true) {
            boolean sleeping;
            synchronized (this) {
                while (this.tasks.isEmpty()) {
                    idle = true;
                    this.running = false;
                    this.notifyAll();
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // Example: with firstSleeping false, a task arriving after an idle spell runs at
                // once, while a task queued during that batch waits bufferingTime because idle is
                // now false.
                sleeping = this.firstSleeping || !idle;
                idle = false;
            }

            if (sleeping && this.bufferingTime > 0L) {
                try {
                    Thread.sleep(this.bufferingTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }

            // Taking the queue after the sleep puts every task added during it into this batch; it
            // can be empty when waitUntilRunningEnds on the FX thread drained it meanwhile.
            List<Runnable> taken = this.takeTasks();
            if (taken.isEmpty()) {
                continue;
            }

            // Waiting on the latch keeps batches from overlapping on the FX thread and keeps
            // running true until the batch has run.
            CountDownLatch latch = new CountDownLatch(1);
            Platform.runLater(() -> {
                try {
                    this.runTasks(taken);
                } finally {
                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private void runTasks(List<Runnable> taken) {
        // A failing task is printed and the rest of the batch still runs.
        for (Runnable task : taken) {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
