/*
 * Same compression rule as the blocking handler, applied on the NIO channel. getRequest sets
 * compression version 16. getResponse chooses the version from a parsable
 * x-rim-forced-http-compression header on this.request. Without that header, it uses the
 * CompressionVersion record stored for the device connection's id, and otherwise falls back to 16.
 * If this.request is null when getResponse runs, the response gets version 16.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpcgennio;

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
        request.setCompressionVersion(16);
        return request;
    }

    @Override
    public HttpResponse getResponse() {
        HttpResponse response = super.getResponse();
        int version = 16;
        if (this.request != null) {
            HttpHeader xHeader = this.request.getHeader("x-rim-forced-http-compression");
            if (xHeader != null) {
                try {
                    // An unparsable header value is ignored and 16 stays, without falling through
                    // to the stored setting, e.g. a header of "abc" gives 16 even if storage holds
                    // another value.
                    int versionNumber = Integer.parseInt(xHeader.getValueAsString());
                    version = versionNumber;
                } catch (NumberFormatException e) {
                }
            } else {
                // The device is identified through the channel's device connection, so that
                // connection must be set when the response is built.
                DeviceStorage storage = DeviceStorage.getDeviceStorageFor(this.getDeviceConnection().getDeviceIdentificationString());
                if (storage != null) {
                    DeviceStorageRecord rec = storage.get("CompressionVersion");
                    if (rec != null) {
                        version = ((Integer) rec.getData()).intValue();
                    }
                }
            }
        }
        response.setCompression(true);
        response.setCompressionVersion(version);
        return response;
    }
}
