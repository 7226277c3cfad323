package net.rim.protocol.iplayer.connection.handler.device.httpcgen;

import net.rim.ippp.auth.OptionsBase;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * This class is extended from {@link OptionsBase}.
 */
public class Handler extends OptionsBase
{
    /** Constructor.  */
    public Handler()
    {
    }
    
    /**
     * This method is overridden to enable compression in the request,
     * using compression version 16.
     * 
     * @return
     * {@code HttpRequest} A new instance of HTTP request.
     */
    @Override
    public HttpRequest newRequest()
    {
        HttpRequest request = super.newRequest();
        request.setCompression(true);
        // Requests always ask for compression version 16; only the response side looks at the
        // header and the stored per-device value.
        request.setCompressionVersion(16);
        return request;
    }
    
    /**
     * This method is overridden to enable compression in the response.
     * The compression version is determined by the
     * {@link HttpHeader} "x-rim-forced-http-compression", or by
     * the compression version stored in the corresponding {@link DeviceStorageRecord}.
     * If none of above is available, the default version 16 is used.
     * 
     * @return
     * {@code HttpResponse} a new HTTP response instance.
     */
    @Override
    public HttpResponse newResponse()
    {
        HttpResponse response = super.newResponse();
        int compressionVersion = 16;
        // With no request, neither the header nor device storage is consulted, so the response
        // uses version 16.
        if (request != null) {
            HttpHeader header = 
                request.getHeader("x-rim-forced-http-compression");
            if (header != null) {
                try {
                    // A non-numeric header value is dropped silently and leaves 16; device storage
                    // is not consulted as a fallback in that case.
                    compressionVersion = 
                        Integer.parseInt(header.getValueAsString());
                } catch (NumberFormatException nfe) {
                }
            } else {
                // Device storage is read only when the forcing header is absent, and it is keyed
                // by getDeviceId().
                DeviceStorage ds = DeviceStorage.getDeviceStorageFor(getDeviceId());
                if (ds != null) {
                    DeviceStorageRecord dsr = 
                        ds.get("CompressionVersion");
                    if (dsr != null) {
                        // The stored data must be an Integer or this cast throws
                        // ClassCastException.
                        compressionVersion = ((Integer)dsr.getData()).intValue();
                    }
                }
            }
        }
        response.setCompression(true);
        response.setCompressionVersion(compressionVersion);
        return response;
    }
}
