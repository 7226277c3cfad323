/*
 * Parses each message passed to handleMessage as JSON and routes it to the UcmaService singleton.
 * A message whose sipUri is "heartbeat" in any letter case is handled as a heartbeat; any other is
 * optionally logged and then handed on as an event for that sipUri.
 */
package net.rim.protocol.im.service.ucma;

import net.rim.protocol.im.logging.LogLevel;
import net.rim.protocol.im.logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;
import net.rim.shared.service.log.LogService;

public class EventPipeListener extends PipeServer {
	
	public EventPipeListener(String name) {
		super(name);
	}

	@Override
	protected void handleMessage(String msg) {
		try {
			JSONObject event = new JSONObject(msg);
			String sipUri = event.getString("sipUri");
			if (sipUri.equalsIgnoreCase("heartbeat")) {
				UcmaService.getInstance().handleHeartbeat();
			} else {
				if (Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG) 
						&& LogLevel.isAtLeast(LogLevel.HIGH)) {
					// The redacted, indented dump is built only when both debug logging and the
					// HIGH level are on, so ordinary traffic skips that work.
					Logger2.log(LogService.LEVEL_DEBUG, UcmaLogHelper.formatLogMessage("Received event, "+event.getString("eventName")+": \n\r"+UcmaLogHelper.redactSensitiveFields(event).toString(4)));
				}
				UcmaService.getInstance().handleEvent(event, sipUri);		
			}
		} catch (JSONException e) {
			// Invalid JSON or a missing sipUri lands here, as does a missing eventName when debug
			// logging is on; the message is logged and dropped, and the method returns normally.
			Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
		}
	}
	
}
