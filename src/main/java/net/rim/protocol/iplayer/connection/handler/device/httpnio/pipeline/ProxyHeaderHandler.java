/*
 * Optionally transcodes requests going out from the device and the responses coming back, through
 * a second DataTransfer whose output the callbacks forward down the chain. onReceive stores the
 * request; onWrite later adds the device id, PIN and connection id headers to it, so onWrite
 * expects onReceive to have run first. When the transcoding condition does not hold, or there is
 * no transfer, each direction forwards its object unchanged.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterContext;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response.HttpTranscoder;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response.TranscodeTask;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class ProxyHeaderHandler extends ConnectionHandlerBase
{
    /**
     * The last request seen by onReceive; onWrite and RequestCallback both read it.
     */
    HttpRequest request;

    public ProxyHeaderHandler(HttpConnectionHandler deviceConnection)
    {
        super(deviceConnection);
    }

    @Override
    public void onReceive(FilterContext chain, Object dataObject, DataTransfer dp)
    {
        request = (HttpRequest)dataObject;
        boolean transcode =
                deviceConnection.getHttpHandler().getUserAgent() != null && dp != null;
        if (transcode)
        {
            DataTransfer dp2 = new DataTransfer();
            dp2.setBufferPolicy(new ResponseBufferFactory(this));
            // The task runs on the calling thread through run; its callback forwards the request
            // with dp2 once the content is ready.
            new TranscodeTask(this.deviceConnection, new RequestCallback(this,
                            chain, dp2), request, dp, dp2).run();
        }
        else
        {
            chain.forwardReceive(dataObject, dp);
        }
    }

    @Override
    public void onWrite(FilterContext chain, Object dataObject, DataTransfer dp)
    {
        boolean transcode = deviceConnection.getHttpHandler().getTranscoder() != null
                || deviceConnection.getHttpHandler().getDeviceId() != null;
        if (transcode && dp != null)
        {
            String id = deviceConnection.getDeviceConnection()
                    .getDeviceIdentificationString();
            // The device id header is set even when the id is null; the PIN lookup below runs only
            // for a non-empty id.
            request.setHeader(new HttpHeader("x-rim-deviceid", id));
            if (id != null && !id.isEmpty())
            {
                DeviceMappings instance = DeviceMappings.getInstance();
                String pin = instance.lookupPin(id, false);
                request.setHeader(new HttpHeader("x-rim-devicepin", pin));
            }
            // The connection id header holds the device connection's port number as decimal text.
            request.setHeader(new HttpHeader("x-rim-connectionid", String
                    .valueOf(deviceConnection.getDeviceConnection().getPort())));
            DataTransfer dp2 = new DataTransfer();
            dp2.setBufferPolicy(new RequestBufferFactory(this));
            // The headers are set on the request before the transcoder receives it. Its callback
            // forwards the response with dp2, or with no transfer when the input was not read.
            new HttpTranscoder(
                            this.deviceConnection, new ResponseCallback(this,
                                    chain, dataObject, dp2), request,
                            (HttpResponse)dataObject, dp, dp2).run();
        }
        else
        {
            chain.forwardWrite(dataObject, dp);
        }
    }
}
