package jalvazo.matfinder;

/**
 * Spaces the calls made through it: brake() returns at least sleepTime ms after the previous one
 * returned, across threads.
 */
public class RequestsBraker {

    private long sleepTime;

    private long lastTime;

    public RequestsBraker(long sleepTime) {
        this.sleepTime = Math.max(0L, sleepTime);
        this.lastTime = -1L;
    }

    public synchronized void brake() {
        if (this.lastTime >= 0L) {
            long waitTime = this.lastTime + this.sleepTime - System.currentTimeMillis();
            while (waitTime > 0L) {
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                waitTime = this.lastTime + this.sleepTime - System.currentTimeMillis();
            }
        }

        this.lastTime = System.currentTimeMillis();
    }
}
