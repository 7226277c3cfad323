/*
 * Fetches a COD file asynchronously over HTTP, using the client of the default external transport.
 * fetchCode only starts the request; BBAnswersHandler later calls reportResult with the outcome.
 * fetchCode itself reports only errors found before the request is sent: no client, or a malformed
 * URL.
 */
package net.rim.shared.agent.cod;

import java.net.MalformedURLException;
import java.net.URL;

import net.rim.shared.SharedLogger;
import net.rim.shared.agent.controller.AgentController;
import net.rim.shared.agent.external.ExternalTransportRegistry;
import net.rim.shared.agent.external.HttpExternalTransport;
import net.rim.shared.agent.transport.DeviceTransport;
import net.rim.http.HttpClient2;
import net.rim.http.ProxyConnection;

public class HttpCodFileProvider implements CodProvider{

	/**
	 * Cached once a non-null client is found, so later fetches reuse it without asking the
	 * registry again.
	 */
	private HttpClient2 httpClient = null;
	private DeviceTransport deviceTransport;
	
	public HttpCodFileProvider() {
		deviceTransport = AgentController.getInstance().getDeviceTransport();
	}
	
	/**
	 * Returns the HttpClient of the default external transport, if there is one
	 * 
	 * @return HttpClient instance
	 */
	private synchronized HttpClient2 getHttpClient(){

		// The cast relies on the default transport being an HttpExternalTransport, which is how
		// ExternalTransportRegistry creates it.
		HttpExternalTransport hTrop = (HttpExternalTransport)ExternalTransportRegistry.getDefaultTransport();
		if(hTrop!=null) {
			httpClient = hTrop.getHttpClient();
		}
		return httpClient;
	}
	
	@Override
	public String getName() {
		return "HttpCodFileProvider";
	}

	@Override
	public void fetchCode(String deviceID, String applicationID, String location) {
	
		int error = 0;
		if(httpClient==null) {
			httpClient = getHttpClient();
			if(httpClient==null)
				error = 99; // internal error
		}
		
		CodFileRequest result = new CodFileRequest(deviceID, applicationID);
		if (httpClient != null) {
			try {
				URL url = new URL(location);
				// The same result object is shared with the handler, which fills in the code and
				// data before reporting.
				ProxyConnection conn = httpClient.request(url, new BBAnswersHandler(result, this));
				conn.send();
				conn.setIdleTimeout(20000L);
			} catch (MalformedURLException e) {
				error = 99;
				SharedLogger.log(1, "HttpCodFileProvider: invalid URL; " + e.toString());
			} 
		}
		// Reached with a non-zero code only when no client exists or the URL is malformed.
		// Otherwise the handler reports later.
		if (error != 0) {
			result.setResultCode(error);
			reportResult(result);
		}
	}
	
	public void reportResult(CodFileRequest result) {
		deviceTransport.sendCodFile(result.getDeviceId(), result.getApplicationId(),result.getResultCode(), result.getData());
	}
}
