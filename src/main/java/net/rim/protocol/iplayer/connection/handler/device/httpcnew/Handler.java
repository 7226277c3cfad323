package net.rim.protocol.iplayer.connection.handler.device.httpcnew;

import net.rim.protocol.iplayer.connection.handler.device.http.DeviceHttpHandler;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * This class is extended from {@link DeviceHttpHandler}.
 */
public class Handler extends DeviceHttpHandler
{
    /** Constructor.  */
    public Handler()
    {
    }
 
    /**
     * This method is overridden to enable compression in the request.
     * 
     * @return
     * {@code HttpRequest} A new instance of HTTP request.
     */
    @Override
    public HttpRequest getRequest()
    {
        HttpRequest request = super.getRequest();
        request.setCompression(true);
        // Only compression is switched on here; the request keeps whatever compression version
        // super.getRequest() set.
        return request;
    }
    
    /**
     * This method is overridden to enable compression in the response.
     * The compression version is determined by the
     * {@link HttpHeader} "x-rim-forced-http-compression", or by
     * the compression version stored in the corresponding {@link DeviceStorageRecord}.
     * 
     * If none of above is available, the default version 16 is used.
     * 
     * @return
     * {@code HttpResponse} A new HTTP response instance.
     */
    @Override
    public HttpResponse getResponse()
    {
        HttpResponse response = super.getResponse();
        int compressionVersion = 16;
        if (currentRequest != null) {
            HttpHeader header = 
                currentRequest.getHeader("x-rim-forced-http-compression");
            if (header != null) {
                try {
                    // The forcing header takes priority over device storage. A non-numeric value
                    // is ignored and leaves 16, and storage is not consulted after it.
                    compressionVersion = 
                        Integer.parseInt(header.getValueAsString());
                } catch (NumberFormatException nfe) {
                }
            } else {
                // The device id comes from the x-rim-deviceid request header. Without that header
                // no storage lookup happens and 16 is used.
                header = currentRequest.getHeader("x-rim-deviceid");
                if (header != null) {
                    DeviceStorage ds = 
                        DeviceStorage.getDeviceStorageFor(header.getValue());
                    if (ds != null) {
                        DeviceStorageRecord dsr = 
                            ds.get("CompressionVersion");
                        if (dsr != null) {
                            // The stored data must be an Integer or this cast throws
                            // ClassCastException.
                            compressionVersion = 
                                ((Integer)dsr.getData()).intValue();
                        }
                    }
                }
            }
        }
        response.setCompression(true);
        response.setCompressionVersion(compressionVersion);
        return response;
    }
}
