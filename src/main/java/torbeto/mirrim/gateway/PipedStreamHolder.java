/*
 * Extends MailSettings with two ServiceToServiceFilterOutputStream references named output and
 * input. Both fields are null until their setters run.
 */
package torbeto.mirrim.gateway;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class PipedStreamHolder extends MailSettings {
	private ServiceToServiceFilterOutputStream output;
	/**
	 * Typed as an output stream, like output.
	 */
	private ServiceToServiceFilterOutputStream input;

	public ServiceToServiceFilterOutputStream getOutput() {
		return output;
	}

	public ServiceToServiceFilterOutputStream getInput() {
		return input;
	}

	public void setOutput(ServiceToServiceFilterOutputStream stream) {
		output = stream;
	}

	public void setInput(ServiceToServiceFilterOutputStream stream) {
		input = stream;
	}
}
