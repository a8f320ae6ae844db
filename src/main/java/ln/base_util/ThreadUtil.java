package ln.base_util;

public final class ThreadUtil {

    private ThreadUtil() {
        throw new UnsupportedOperationException("snh");
    }

    /** Sleeps for the given milliseconds; an interrupt ends the sleep and keeps the thread's interrupt status. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch(InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
