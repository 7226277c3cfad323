/*
 * Turns the outcome of one HTTP GET for a COD file into a result code and data on the shared
 * CodFileRequest, then hands it back to HttpCodFileProvider.reportResult.
 */
package net.rim.shared.agent.cod;

import net.rim.shared.SharedLogger;
import net.rim.http.HttpMethod2;
import net.rim.http.HttpRequest2;
import net.rim.http.HttpResponse2;
import net.rim.http.ResponseHandler;

public class BBAnswersHandler implements ResponseHandler {
	private CodFileRequest request;
	private HttpCodFileProvider transport;

	BBAnswersHandler(CodFileRequest request, HttpCodFileProvider transport) {
		this.request = request;
		this.transport = transport;
	}

	@Override
	public void prepareRequest(HttpRequest2 httpRequest) {
		httpRequest.setMethod(HttpMethod2.GET);
		// A GET carries no body, so any body is cleared.
		httpRequest.setBody(null);
	}

	@Override
	public void onError(Throwable e) {

		SharedLogger.log(4,"BBAnswersHandler error: " + e.toString());
		// Any failure in the exchange is reported with code 99 and no data.
		request.setResultCode(99);
		transport.reportResult(request);
	}

	@Override
	public void onResponse(HttpResponse2 response) {

		byte[] data = null;
		int error = 0;
		int statusCode = response.getStatusCode();
		
		// Only status 200 counts as success, giving the body as data with code 0. Any other
		// status, redirects included, gives code 11 and null data.
		if (statusCode == 200) {
			data = response.getBody();
		} else {
			error = 11;
			SharedLogger.log(4,"BBAnswersHandler error: statusCode= " + statusCode);
		}
		request.setResultCode(error);
		request.setData(data);
		transport.reportResult(request);
	}
}
