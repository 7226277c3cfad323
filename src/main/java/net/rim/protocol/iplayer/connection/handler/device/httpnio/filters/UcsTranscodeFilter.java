/*
 * Singleton request filter that answers a request carrying an x-rim-ucs-meta header locally,
 * running the vnd.rim.ucs transcoder instead of passing the request on. It tags the request with
 * the device id and PIN and prepares a 200 HTTP/1.0 response of type application/vnd.rim.ucs for
 * the transcoder to fill. It then writes that response with its content through the event queue
 * and returns false so the chain stops. When no such transcoder can be created, the request passes
 * through unchanged.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.HttpStaleContentTranscoderDeviceIOException;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.MessageHolder;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Answers requests carrying an x-rim-ucs-meta header directly with the UCS
 * transcoder.
 *
 */
public final class UcsTranscodeFilter implements RequestFilter {
    private static UcsTranscodeFilter INSTANCE = new UcsTranscodeFilter();

    private UcsTranscodeFilter() {
    }

    public static UcsTranscodeFilter getInstance() {
        return INSTANCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean apply(final HttpRequest request, FilterChain2 eventQueue,
            HttpNioChannel httpnioChannel) {
        // Result when no response was written: true to continue, false after a transcoder error.
        boolean flag = true;
        if (null != request.getHeader("x-rim-ucs-meta")) {
            HttpContentTranscoder ucs = HttpContentTranscodersList.create("vnd.rim.ucs");
            if (null != ucs) {
                final HttpResponse response = httpnioChannel.getResponse();

                try {
                    String didstring = httpnioChannel.getDeviceConnection()
                            .getDeviceIdentificationString();

                    // Set even when the id is null or empty; only the PIN lookup needs a non-empty
                    // id.
                    request.setHeader(new HttpHeader("x-rim-deviceid", //$NON-NLS-1$
                            didstring));
                    if (null != didstring && !didstring.isEmpty()) {
                        final DeviceMappings mappings = DeviceMappings.getInstance();
                        request.setHeader(new HttpHeader("x-rim-devicepin", //$NON-NLS-1$
                                mappings.lookupPin(didstring, false)));
                    }

                    // set the proper values on the response
                    response.setTranscoded(true);
                    // Version, status and type are set before transcodeServer runs; Cache-Control
                    // is added after it.
                    response.setVersion("HTTP/1.0"); //$NON-NLS-1$
                    response.setStatus(200);

                    response.setContentType("application/vnd.rim.ucs"); //$NON-NLS-1$

                    // now run the transcoder on the request (which is really also the response)
                    ucs.transcodeServer(request, response);

                    response.setHeader(new HttpHeader("Cache-Control", "No-Cache")); //$NON-NLS-1$ //$NON-NLS-2$

                    // The response content is pumped into a transfer buffer that travels with the
                    // response through fireWrite.
                    DataTransfer buf = new DataTransfer();
                    TransferFactory.pump(Buffers.wrap(response.getContent()), buf);

                    eventQueue.fireWrite(new MessageHolder(response), buf);

                    // The response is already on its way, so no further filter or forwarding runs
                    // for this request.
                    return false;
                } catch (HttpStaleContentTranscoderDeviceIOException e) {
                    // A stale device I/O error lets the chain continue; the request keeps the
                    // device headers added above.
                    flag = true;
                } catch (HttpContentTranscoderException te) {
                    // Other transcoder errors are reported as a receive exception and stop the
                    // chain without a response being written here.
                    eventQueue.fireReceiveException(null, null, te);
                    flag = false;
                }

            }
        }
        return flag;
    }
}
