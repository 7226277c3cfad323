package torbeto.mirrim.protocol;

public class MonitorLog extends MonitorBase {
    private static final String  MONITOR_TAG = "Monitor";

    public MonitorLog() {
        super();
    }

    public static void logWarning(String message) {
        try {
            logAt(4, message);
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }

    /**
     * Passes level and message to MonitorBase.log unchanged. No range check is done here.
     */
    public static void logAt(int level, String message) {
        try {
            MonitorBase.log(level, message);
        }
        catch (NullPointerException  e) {
            throw e;
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
    }
}
