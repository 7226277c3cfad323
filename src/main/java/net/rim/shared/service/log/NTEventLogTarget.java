package net.rim.shared.service.log;

import net.rim.application.ipproxyservice.MDSType;

/**
 * A logging target that directs messages to the Win32 event log. The native library is loaded when the class is
 * initialized, from the library path or else from the bin directory.
 */
public class NTEventLogTarget extends AbstractLogger {

	private static final String		MDS_SOURCE_NAME				= "BlackBerry MDS Connection Service";

	private static final String		COLLABORATION_SOURCE_NAME	= "BlackBerry Collaboration Service";

	private static final String		SIP_SOURCE_NAME				= "BlackBerry SIP Connector Service";

	/** Handle of the registered event source */
	int								handle						= 0;

	/**
	 * Have the necessary native libraries been loaded?
	 */
	static boolean					nativeLoaded				= false;

 static {
	 // The library is looked up first on java.library.path, then in the bin directory two levels
	 // above the working directory. If both fail, nativeLoaded stays false and prepare does
	 // nothing, so no event is ever written.
	 try {
		 System.loadLibrary("NTEventLogger"); //$NON-NLS-1$
		 nativeLoaded = true;
	 } catch (UnsatisfiedLinkError e) {
		 // use the path to the bin directory as a final option
		 String absoluteBinPath = System.getProperty("user.dir") + "/../../bin"; //$NON-NLS-1$ //$NON-NLS-2$
		 try {
			 System.load(absoluteBinPath + "/NTEventLogger.dll"); //$NON-NLS-1$
			 nativeLoaded = true;
		 } catch (UnsatisfiedLinkError ex) {
			 nativeLoaded = false;
		 }
	 }
 }

	/**
	 * Constructs an NTEventLogger
	 */
	public NTEventLogTarget(int threshold) {

		super(threshold);
		// Any formatter already set is kept. running stays false until prepare registers the event
		// source.
		if (formatter == null) formatter = new MdsLogFormatter();
		running = false;
	}

	/**
	 * Prepares the target by registering with the Win32 event log
	 */
	public void prepare() {

		// Any failure during registration, including a missing native method, leaves running
		// false. For a service type other than the three listed, handle stays 0 but running still
		// becomes true.
		if (nativeLoaded) {
			if (!running)
				try {
					switch (MDSType.getType()) {
						case MDSCS:
							handle = registerEventSource(MDS_SOURCE_NAME);
							break;
						case BBIM:
							handle = registerEventSource(COLLABORATION_SOURCE_NAME);
							break;
						case BBSIP:
							handle = registerEventSource(SIP_SOURCE_NAME);
							break;
						default:
							break;
					}
					running = true;
				}
				catch (Throwable ex) {
					// cannot prepare NTEventLogger
				}
		}
	}

	/**
	 * Shuts down this target by deregistering from the Win32 event log.
	 */
	public synchronized void shutdown() {

		if (running) {
			try {
				deregisterEventSource(handle);
			}
			catch (Throwable ex) {
				// cannot shutdown NTEventLogger
			}
			// running is cleared even when deregistration throws, so each prepare is matched by at
			// most one deregistration.
			running = false;
		}
	}

	/**
	 * Writes the given LogEvent to the event log.
	 * 
	 * @param e The LogEvent to write.
	 */
	synchronized void writeEvent(LogEvent e) {

		if (running) {
			// Events whose level is above threshold are dropped; an equal level is written.
			if (threshold < e.getLevel()) return;
			if (formatter == null) formatter = new MdsLogFormatter();
			try {
				String message = formatter.formatEvent(e).toString();
				reportEvent(handle, message, e.getLevel(), e.getId());
			}
			catch (Throwable ex) {
				// Any failure to format or report stops this target until prepare runs again.
				running = false;
			}
		}
	}

	private native int registerEventSource(String name);

	private native void reportEvent(int handle, String text, int level, int id);

	private native void deregisterEventSource(int handle);

	/**
	 * Writes three events at levels 1 to 3 with threshold 4, so all of them pass the level check.
	 */
	public static void main(String[] argv) {

		MDSType.setType(MDSType.MDSCS);
		NTEventLogTarget et = new NTEventLogTarget(4);
		et.prepare();
		String mdsTestString = "MDS NTEventLogger test - English \u4e2d\u6587 \u3042\u3044\u3046\u3048\u304a"; //$NON-NLS-1$
		et.writeEvent(new LogEvent(1, mdsTestString + "#09")); //$NON-NLS-1$
		et.writeEvent(new LogEvent(2, mdsTestString + "#59")); //$NON-NLS-1$
		et.writeEvent(new LogEvent(3, mdsTestString + "#99")); //$NON-NLS-1$
		et.shutdown();
	}
}
