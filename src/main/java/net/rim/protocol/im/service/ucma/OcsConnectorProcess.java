/*
 * Runs the external connector executable and talks to it. startConnector clears any leftover copy
 * with tasklist and taskkill and installs a shutdown hook. launchProcess then starts the
 * executable and blocks until the stdout reader in run sees the ready code or stops, with both
 * threads sharing connectorReady and readerStopped under the singleton's monitor. configure opens
 * a command pipe, and every request goes through invokeRemoteMethod as a JSON method call.
 * shutdown sends a stop request, and awaitTermination waits for the reader to see the '9' code,
 * destroying the process on timeout for some reasons.
 */
package net.rim.protocol.im.service.ucma;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.rim.application.ipproxyservice.InitializationLog;
import net.rim.protocol.im.logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import net.rim.shared.service.log.LogService;

public class OcsConnectorProcess implements Runnable {
	
	private static final String CONNECTOR_EXE_NAME = "OCSConnector.exe";
	/**
	 * These are ASCII character values compared with each character read from stdout: 48 is '0',
	 * 54 is '6', 56 is '8' and 57 is '9'.
	 */
	private static final int CODE_ZERO = 48;
	private static final int CODE_SIX = 54;
	private static final int CODE_READY = 56;
	private static final int CODE_CONFIGURED = 57;
	/**
	 * Windows named-pipe path for the command channel that configure opens.
	 */
	private static final String PIPE_NAME = "\\\\.\\pipe\\OCSConnectorConfigPipe";
	
	/**
	 * Reason codes are sent to the connector in the stop request; shutdown turns any unlisted
	 * value into REASON_BCS_TERMINATION before sending.
	 */
	public static final int REASON_BCS_TERMINATION = 1;
	public static final int REASON_HA_EVENT = 2;
	public static final int REASON_CTRL_C = 3;
	public static final int REASON_HEARTBEAT_FAILURE = 4;
	public static final int REASON_UNKNOWN = 10;
	
	/**
	 * shutdown sets this with compareAndSet so only one caller goes on to awaitTermination, and
	 * awaitTermination clears it when done.
	 */
	private AtomicBoolean stopRequested = new AtomicBoolean(false);
	/**
	 * launchProcess and run wait and notify on this object's monitor. The object in use must
	 * therefore be the one getInstance returns.
	 */
	private static OcsConnectorProcess instance;
	/**
	 * shutdown does nothing until startConnector has set this.
	 */
	private boolean startRequested = false;

	Process process;
	private Thread outputThread;
	private PipeClient commandPipe = null;
	boolean finished = false;
	/**
	 * A new latch is made on each awaitTermination call, and the reader counts it down on '9'.
	 */
	private CountDownLatch terminationLatch = null;
	/**
	 * The reader thread sets this and readerStopped; launchProcess reads them in its wait loop
	 * under the instance monitor.
	 */
	private boolean connectorReady = false;
	private boolean readerStopped = false;
	/**
	 * Seconds awaitTermination waits for '9' after a stop request is accepted.
	 */
	private int terminationTimeoutSeconds = 18;
	
	public static OcsConnectorProcess getInstance() {
		if (OcsConnectorProcess.instance == null)
			OcsConnectorProcess.instance = new OcsConnectorProcess();
		return OcsConnectorProcess.instance;
	}

	public void setTerminationTimeout(int terminationTimeoutSeconds) {
		this.terminationTimeoutSeconds = terminationTimeoutSeconds;
	}
	
	public synchronized void launchProcess(){
	
		try {
			
			// Clear the started flag before (re)launching the connector
			UcmaService.getInstance().setStartedFlag(false);
			
			// Build the command line for the connector executable
			String executablePath = System.getProperty("user.dir");
			// A working directory ending in "instance" (any case) gets "\..\.." appended, so bin
			// is looked up two levels higher.
			if (executablePath.toLowerCase().endsWith("instance"))
				executablePath += "\\..\\..";
			
			// The quotes keep a path with spaces as one command token.
			String exec = "\"" + executablePath + "\\bin\\" + CONNECTOR_EXE_NAME + "\"";
			Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Launching OCSConnector process from " + exec));
			
			// Launch the process object
			this.process = Runtime.getRuntime().exec(exec);
			
			// Kick off a thread the will drive the loop looking at the output
			this.connectorReady = false;
			// Both flags are reset before the reader starts, so values left by an earlier process
			// can't end the new wait at once.
			this.readerStopped = false;
			this.outputThread = new Thread(this); 
			this.outputThread.start();	
				
			// Kick off thread that will consume the error channel
			Thread t = new Thread(new ErrorStreamReader(this));
			t.start();
			
			// Wait until the output reader thread sees the ready code or stops, and notifies
			while (!this.connectorReady && !this.readerStopped)
				OcsConnectorProcess.instance.wait();		
			
		} catch (Exception e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		}
	
	}
	
	public synchronized void startConnector() {
		
		try {
			// Indicate that our parent intends for the connector process to run
			this.startRequested = true;
			
			// If a connector is already running, give it time to exit before killing it
			if (this.isProcessRunning()) {
				int timeout = 9015;
				Logger2.log(LogService.LEVEL_INFO, UcmaLogHelper.formatLogMessage("detected OCSConnector.exe instance, wait " + timeout + " milliseconds before destroy"));
				Thread.sleep(timeout);							
			}
			
			// Kill any previous connector process that might have been running before 
			// we started this instance.  Taskkill is one way of doing this
			try {	
				// /F forces the kill and /IM matches by image name, so every process with that
				// executable name is ended. This runs even when none was found, and waitFor lets
				// the kill finish before the launch.
				String commandLine = "taskkill.exe /F /IM " + CONNECTOR_EXE_NAME; 
				Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Killing previous OCSConnector process if present using command: " + commandLine));
				Process p2 = Runtime.getRuntime().exec(commandLine);
				p2.waitFor();
			} catch (IOException e) {
				Logger2.log(LogService.LEVEL_ERROR, e);
			}
	
			// Install the shutdown hook to terminate the service processes
			Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
			
			// Launch the process		
			launchProcess();
			
		} catch (Exception e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		}
		
	}
	
	@Override
	public void run() {
		
		try {
			Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("OCSConnector console (stdout) reader has started"));
			BufferedReader r = new BufferedReader(new InputStreamReader(this.process.getInputStream()));
			int nullCt = 0;
			
			while (true) {
				int dat = r.read();
				// Example: '3' is 51, so the level is 51 - 48 = 3; '6' becomes level 100; '0' is
				// outside the range and is not a log prefix.
				if (dat > CODE_ZERO && dat <= CODE_SIX) {	// log messages are prefixed with '1'..'6'
					if (dat == CODE_SIX)				// '6' is logged at level 100
						dat = 100;
					else
						dat -= CODE_ZERO;				// '1'..'5' map to levels 1..5
					Logger2.log(dat, "[OCSC] " + r.readLine());
					nullCt = 0;
				} else {
					if (dat == CODE_READY) {
						r.readLine();			// Flush rest of the '8' (ready) message up to EOL
						synchronized (OcsConnectorProcess.instance) {	// Wake the wait in launchProcess
							this.connectorReady = true;
							OcsConnectorProcess.instance.notify();
						}
					}
					else if (dat == CODE_CONFIGURED) {				// '9' releases the termination latch
						if (this.terminationLatch != null) {
							this.terminationLatch.countDown();;	
						}
					} else {
						// nullCt is reset only by log lines. Eleven consecutive -1 reads, about
						// 2.2 s of sleeping, end the loop.
						if (dat == -1) {							// -1 is read at end of stream
							Thread.sleep(200);
							// 200ms * 10 = 2s
							if (++nullCt > 10) {					// Process is dead
								Logger2.log(LogService.LEVEL_ALL, UcmaLogHelper.formatLogMessage("OCSConnector stdout EOF"));
								break;
							}
						} else if (dat == 0) {
							break;
						}
					}
				}
			}
			
			r.close();
			Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("OCSConnector console (stdout) has closed"));
			
			// Mark the connector process as finished
			this.finished = true;
				
		} catch (Exception e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		} finally {
			synchronized (OcsConnectorProcess.instance) {	// Wake the wait in launchProcess
				// A reader of an earlier process that ends after a relaunch must not end the new wait
				if (Thread.currentThread() == this.outputThread) {
					this.readerStopped = true;
					OcsConnectorProcess.instance.notify();
				}
			}
		}
		
	}

	void configure(String hostIP, int port, int type, boolean autoProvision, String transport, 
			int listen, int connectionPool, int loggingLevel, int diagnosticLevel, int pipeLength, 
			boolean loadBalanced, int ocsParentMonitorInterval, boolean ocsTerminateConversationsOnShutdown, 
			boolean ocsTerminateConversationsOnLogout, boolean ocsTerminateSubscriptionsOnLogout, 
			int ocsStatisticsInterval) {
		
		Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Configuring OCSConnector..."));
		
		// Create the message passing pipe
		if (this.commandPipe != null)
			this.commandPipe.shutdown();
		this.commandPipe = new PipeClient(PIPE_NAME);
		
		// Set the configuration
		JSONObject reply = configureConnector(hostIP, port, type, 
				autoProvision, transport, listen, 
				connectionPool, loggingLevel, diagnosticLevel, 
				pipeLength, loadBalanced, 
				ocsParentMonitorInterval, ocsTerminateConversationsOnShutdown, 
				ocsTerminateConversationsOnLogout, ocsTerminateSubscriptionsOnLogout, 
				ocsStatisticsInterval);
		
		// A null reply means the send returned nothing or the request or response failed JSON
		// handling.
		if (reply == null) {
			String message = "Shutting down BCS.  Config channel not working"; 
			Logger2.log(LogService.LEVEL_ERROR, UcmaLogHelper.formatLogMessage(message));
			InitializationLog.getInstance().log(message);
			UcmaService.getInstance().stopBcsAndOcsConnector();
		}
		
	}
	
	final void awaitTermination(int reason) {
		
		// A '9' read before this assignment counts down an earlier latch or none, so it doesn't
		// end this wait.
		terminationLatch = new CountDownLatch(1);

		boolean validTimeout = false;
		
		try {
			// Heartbeat termination sends no stop request and does not wait for a reply.
			// All other reasons behave as usual
			if (reason != REASON_HEARTBEAT_FAILURE) {
				
				// A null reply skips the wait, so validTimeout stays false and the finally block
				// treats it as a timeout.
				JSONObject reply = configureConnectorStop(reason);
				// Block until it has terminated.  A '9' message triggers the countdown
				if (reply != null) {
					// await returns true only if the reader counts down within the timeout.
					validTimeout = terminationLatch.await(terminationTimeoutSeconds, TimeUnit.SECONDS);			
				}
			
			} 
				
		} catch (InterruptedException e) {
			
			// Another thread interrupted this wait
			return;
						
		} catch (Exception e) {
			
			// Any other failure, such as a command channel exception
			return;
			
		} finally {
			
			// The returns in the catch blocks still run this block. Heartbeat failure never sets
			// validTimeout, so that process is destroyed without a stop request. For Ctrl-C or BCS
			// termination, a timeout is only logged.
			if (validTimeout == false) {
				
	       		//	 Timeout has elapsed and measures should be taken
				Logger2.log(LogService.LEVEL_INFO, UcmaLogHelper.formatLogMessage("Contoso OCSConnector termination timeout"));
				if (reason == REASON_HA_EVENT || reason == REASON_HEARTBEAT_FAILURE)
					this.process.destroy();
				
			} else {
				
				//	 Connector terminated gracefully upon command
				Logger2.log(LogService.LEVEL_INFO, UcmaLogHelper.formatLogMessage("Contoso OCSConnector termination complete"));
				
			}
			
			// Reset the stop requested flag for the next time a shutdown is requested
			this.stopRequested.set(false);
			
		}

		return;		
		
	}
	
	public void shutdown(int reason) {
		
		// Only execute if the connector has been started and it
		// was not already configured to stop.
		if (this.startRequested == true && this.stopRequested.compareAndSet(false, true) == true) {
			String reasonText = null;
			switch (reason) {
			case REASON_CTRL_C:
				reasonText = "due to Ctrl-C event";
				break;
			case REASON_HEARTBEAT_FAILURE:
				reasonText = "due to heartbeat failure";
				break;
			case REASON_HA_EVENT:
				reasonText = "due to HA event";
				break;
			case REASON_BCS_TERMINATION:
				reasonText = "due to BCS service termination";
				break;
			default:
				reasonText = "due to unknown reason";
				// Example: REASON_UNKNOWN (10) is logged as unknown but sent as 1.
				reason = REASON_BCS_TERMINATION;
			}
			Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Stopping Contoso OCSConnector " + reasonText));
			awaitTermination(reason);
		}
		
	}
	
	private boolean isProcessRunning() {
		boolean isRunning = false;
		Process p2 = null;
		BufferedReader br = null;		
		try {
			String commandLine = "tasklist /FI \"imagename eq " + CONNECTOR_EXE_NAME + "\"";
			Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Checking whether OCSConnector process is present using command: " + commandLine));
			int numLines = 0;
			p2 = Runtime.getRuntime().exec(commandLine);
			br = new BufferedReader(new InputStreamReader(p2.getInputStream()));
			String line = null;
			// All output is read before waitFor so the child can't block on a full output pipe.
			while ((line = br.readLine()) != null) {
				numLines++;
			}
			p2.waitFor();
			// A match is taken as exit code 0 plus more than one line of output.
			if (0 == p2.exitValue() && numLines > 1) {
				isRunning = true;
			}
		} catch (Exception e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		}
		finally
		{
			try
			{
				if (br != null)
				{
					br.close();
				}				
			}
			catch (IOException ex)
			{
				// Nothing to do
			}
		}
		return isRunning;
	}

	public void setLogging(int logLevel, int verboseLevel) {
		sendLogConfig(logLevel, verboseLevel);
	}
	
	private JSONObject invokeRemoteMethod(String methodName, String command)
			throws JSONException {
		JSONObject reply = null;
		Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Invoking remote OCSC method, " + methodName + ", by sending request:\n" + UcmaLogHelper.prettyPrintJson(command)));
		// configure must have run first so commandPipe exists.
		String response = this.commandPipe.send(command);
		if (response == null || response.length() == 0) {
			Logger2.log(LogService.LEVEL_ERROR, UcmaLogHelper.formatLogMessage("Invocation of remote OCSC method, " + methodName + " received null response"));
		} else {
			// A response that isn't valid JSON throws JSONException; each caller logs it and
			// returns null.
			reply = new JSONObject(response);
			if (true == Logger2.isEnabled(LogService.LEVEL_ALL)) Logger2.log(LogService.LEVEL_ALL, UcmaLogHelper.formatLogMessage("Invoked remote OCSC method, " + methodName + ", response received:\n" + reply.toString(4)));
		}
		return reply;
	}

	JSONObject configureConnector(String hostIP, int port, int type,
			boolean autoProvision, String transport, int listen,
			int connectionPool, int loggingLevel, int diagnosticLevel,
			int pipeLength, boolean loadBalanced,
			int ocsParentMonitorInterval,
			boolean ocsTerminateConversationsOnShutdown,
			boolean ocsTerminateConversationsOnLogout,
			boolean ocsTerminateSubscriptionsOnLogout,
			int ocsStatisticsInterval) {
		
		final String methodName = "configureConnectorProperties";
		JSONObject reply = null;
		try {
			// methodParams is added as a JSON string nested inside the outer object, not as an
			// object, e.g. "methodParams":"{\"ocsHost\":...}".
			reply = invokeRemoteMethod(methodName,
					(new JSONStringer()).object()
					.key("method").value(methodName)
					.key("methodParams").value((new JSONStringer()).object() 
							.key("ocsHost").value(hostIP)
							.key("ocsPort").value(port)
							.key("imsubtype").value(type)
							.key("autoProvision").value(autoProvision)
							.key("ocsTransport").value(transport)
							.key("ocsListeningPort").value(listen)
							.key("ocsConnectionPoolSize").value(connectionPool)
							.key("logLevel").value(loggingLevel)
							.key("verboseLevel").value(diagnosticLevel)
							.key("rtcPipePoolSize").value(pipeLength)
							.key("loadBalanced").value(loadBalanced)
							.key("ocsParentMonitorInterval").value(ocsParentMonitorInterval)
							.key("ocsTerminateConversationsOnShutdown").value(ocsTerminateConversationsOnShutdown)
							.key("ocsTerminateConversationsOnLogout").value(ocsTerminateConversationsOnLogout)
							.key("ocsTerminateSubscriptionsOnLogout").value(ocsTerminateSubscriptionsOnLogout)
							.key("ocsStatisticsInterval").value(ocsStatisticsInterval)
							.endObject().toString())
					.endObject().toString());
		} catch (JSONException e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		}
		
		return reply;
	}

	/**
	 * Sends minDelaySeconds as the only parameter and returns the parsed reply, or null on
	 * failure.
	 */
	JSONObject configureEventChannelClose(int minDelaySeconds) {
		final String methodName = "configureEventChannelClose";
		JSONObject reply = null;
		try {
			reply = invokeRemoteMethod(methodName,
					(new JSONStringer()).object()
					.key("method").value(methodName)
					.key("methodParams").value(
							(new JSONStringer()).object().key("minDelaySeconds").value(minDelaySeconds)
							.endObject().toString())
				.endObject().toString());
			 
		} catch (JSONException e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		}
		
		return reply;
	}

	JSONObject configureConnectorStop(int reason) {
		final String methodName = "configureConnectorStop";
		JSONObject reply = null;
		try {
			reply = invokeRemoteMethod(methodName,
					(new JSONStringer()).object()
					.key("method").value(methodName)
					.key("methodParams").value(
							(new JSONStringer()).object().key("reason").value(reason)
							.endObject().toString())
					.endObject().toString());
			 
		} catch (JSONException e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		}
		
		return reply;
	}
	
	/**
	 * setLogging goes through here, so it also needs the pipe that configure creates.
	 */
	JSONObject sendLogConfig(int logLevel, int verboseLevel) {
		final String methodName = "configureLog";
		JSONObject reply = null;
		try {
			reply = invokeRemoteMethod(methodName,
					(new JSONStringer()).object()
					.key("method").value(methodName)
					.key("methodParams").value(
							(new JSONStringer()).object()
							.key("logLevel").value(logLevel)
							.key("verboseLevel").value(verboseLevel)
							.endObject().toString())
					.endObject().toString());
		} catch (JSONException e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
		}
		
		return reply;
	}

}
