/*
 * Compresses device HTTP over the NIO channel. Requests are flagged compressed with no version set
 * here. Responses get a version from a numeric x-rim-forced-http-compression header on
 * pendingRequest; failing that, from a CompressionVersion record stored under the request's
 * x-rim-deviceid value; failing that, 16.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpcnio;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class Handler extends HttpNioChannel {

	@Override
	public HttpRequest getRequest() {
		HttpRequest request = super.getRequest();
		request.setCompression(true);
		return request;
	}

	@Override
	public HttpResponse getResponse() {
		HttpResponse response = super.getResponse();
		int version = 16;
		if (this.pendingRequest != null) {
			HttpHeader xHeader = this.pendingRequest.getHeader("x-rim-forced-http-compression");
			if (xHeader != null) {
				try {
					// A non-numeric header is swallowed and leaves 16, and because the header
					// exists the storage lookup is not tried.
					int versionNumber = Integer.parseInt(xHeader.getValueAsString());
					version = versionNumber;
				} catch (NumberFormatException e) {
				}
			}
			else {
				// The device is identified only by this request header; when it is absent, no
				// storage lookup happens and the version stays 16.
				HttpHeader deviceIdHeader = this.pendingRequest.getHeader("x-rim-deviceid");
				if (deviceIdHeader != null) {
					DeviceStorage storage = DeviceStorage.getDeviceStorageFor(deviceIdHeader.getValue());
					if (storage != null) {
						DeviceStorageRecord rec = storage.get("CompressionVersion");
						if (rec != null) {
							version = ((Integer) rec.getData()).intValue();
						}
					}
				}
			}
		}
		response.setCompression(true);
		response.setCompressionVersion(version);
		return response;
	}
}
