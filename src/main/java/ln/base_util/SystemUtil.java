package ln.base_util;

public final class SystemUtil {

    private SystemUtil() {
        throw new UnsupportedOperationException("snh");
    }

    /** Tells from the os.name system property, read at each call, whether this runs on macOS. */
    public static boolean isMac_OS_X() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }
}
