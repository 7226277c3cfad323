/*
 * Forces compression both ways on a device HTTP exchange run through DeviceHttpHandler. getRequest
 * marks each outgoing request compressed at version 16. getResponse picks the response version
 * from one of three sources, in this order: a numeric x-rim-forced-http-compression header on
 * currentRequest, then a CompressionVersion record in the device's storage, then the default of
 * 16. The lookup depends on the parent having set currentRequest before getResponse runs; if it is
 * null, 16 is used.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpcgen;

import net.rim.protocol.iplayer.connection.handler.device.http.DeviceHttpHandler;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class Handler extends DeviceHttpHandler {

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
        if (currentRequest != null) {
            HttpHeader xHeader = currentRequest.getHeader("x-rim-forced-http-compression");
            if (xHeader != null) {
                try {
                    // A non-numeric header value throws NumberFormatException, which is swallowed
                    // and leaves version at 16. Because the header is present, the device storage
                    // lookup is still skipped.
                    int versionNumber = Integer.parseInt(xHeader.getValueAsString());
                    version = versionNumber;
                } catch (NumberFormatException e) {
                }
            } else {
                DeviceStorage storage = DeviceStorage.getDeviceStorageFor(this.getDeviceIdentificationString());
                if (storage != null) {
                    DeviceStorageRecord rec = storage.get("CompressionVersion");
                    if (rec != null) {
                        // The record's data is cast straight to Integer, so a record holding any
                        // other type throws ClassCastException here.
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
