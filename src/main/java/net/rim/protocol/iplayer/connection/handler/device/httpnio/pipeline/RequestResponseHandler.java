/*
 * Turns raw device bytes into an HttpRequest plus a body transfer, and turns HttpResponse objects
 * back into header bytes for the device. The first onReceive call parses the headers, picks the
 * connection state and the transfer's writer, and forwards the request. Body bytes from that call
 * and later ones go into the transfer until the content length is reached. onWrite serializes the
 * headers, installs a ResponseStreamWriter as the transfer's sink for the body, and marks the
 * response as sent, which onReceiveException checks before it writes an error response.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogLabels;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.ConnectionState;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterContext;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.SuspendableSource;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

public class RequestResponseHandler extends ConnectionHandlerBase
{
    /**
     * Null until the first chunk is parsed; once it is set, later chunks are treated as body bytes
     * only.
     */
    HttpRequest request;
    /**
     * Set once header bytes were forwarded toward the device; after that, an error only stops the
     * connection.
     */
    boolean responseSent;

    public RequestResponseHandler(HttpConnectionHandler deviceConnection)
    {
        super(deviceConnection);
    }

    @Override
    public final void onReceive(FilterContext chain, Object dataObject, DataTransfer dp)
    {
        byte[] data = (byte[])dataObject;

        // initial request
        if(this.request == null)
        {
            this.request = deviceConnection.getRequest();
            deviceConnection.setRequest(request);
            try
            {
                Connection2 conn = deviceConnection.getDeviceConnection();
                String id = conn.getDeviceIdentificationString();
                int cid = conn.getPort();

                // report bytes read
                deviceConnection.getHttpHandler().addBytesRequestedSent(data.length);

                // The whole chunk is counted first and the leftover subtracted later, so only
                // header bytes stay in the requested counter: a 500-byte chunk with 200 header
                // bytes adds 500, then subtracts 300.
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                request.readFromStream(bais, false);
                deviceConnection.setThreadDescription(request);

                if(deviceConnection.isChild())
                {
                    // For multiget children, the Proxy-Connection header is removed before the
                    // request is logged and forwarded.
                    request.removeHeader("Proxy-Connection");
                }
                // The headers' length is what the parse consumed; the bytes that remain are the
                // start of the body.
                int hdrLen = data.length - bais.available();
                HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.receivedFromDeviceLabel, request, id, cid, deviceConnection.getHttpHandler().isEnabled());
                deviceConnection.getHttpHandler().setRequest(request);

                // With a content length of zero or less no body is read: an empty source, resumed
                // at once, becomes the writer, and the state moves straight to response control.
                if(request.getContentLength() <= 0)
                {
                    SuspendableSource dp1 = TransferFactory.createEmptySource();
                    dp.setWriter(dp1);
                    dp1.resume();
                    deviceConnection.getHttpHandler().setMarkerSet(true);
                    deviceConnection.setState(ConnectionState.RESPONSE_CONTROL);
                }
                else
                {
                    deviceConnection.setState(ConnectionState.REQUEST_BODY);
                    // With a body, the state is REQUEST_BODY and the transfer's writer is a
                    // BufferedBodyStream, which never reports ready.
                    dp.setWriter(new BufferedBodyStream(this));
                }

                // The request is forwarded before the body bytes below are written into dp.
                chain.forwardReceive(request, dp);

                // keep only the bytes that followed the headers
                byte[] nextBuf = new byte[bais.available()];
                System.arraycopy(data, hdrLen, nextBuf, 0, bais.available());
                data = nextBuf;
                // Continuing the example, the 300 leftover bytes are subtracted here and then
                // counted as read bytes below.
                deviceConnection.getHttpHandler().addBytesRequestedSent(-data.length);
            }
            catch(IOException io)
            {
                onWriteException(chain, dataObject, dp, io);
                return;
            }
        }
        // Body bytes are handled under the transfer's lock, so the counter update, the write and
        // the finish happen together.
        if (request != null && data.length > 0 && dp != null)
        {
            dp.getLock().lock();
            try
            {
                // report bytes read
                deviceConnection.getHttpHandler().addBytesReadSent(data.length);
                // The end is reached when the running total meets the content length: with length
                // 1000, 300 bytes earlier and 700 now total 1000. The marker is then set before
                // the write, and dp is finished only after it.
                boolean endOfGet = deviceConnection.getHttpHandler().getBytesReadSent() >= request.getContentLength();
                if(endOfGet)
                {
                    deviceConnection.getHttpHandler().setMarkerSet(true);
                }
                dp.getOutput().write(data);
                if(endOfGet)
                {
                    deviceConnection.setState(ConnectionState.RESPONSE_CONTROL);
                    dp.finish();
                }
            }
            finally
            {
                dp.getLock().unlock();
            }
        }
    }

    @Override
    public final void onWrite(FilterContext chain, Object dataObject, DataTransfer dp)
    {
        // turn response into underlying byte stream
        HttpResponse response = (HttpResponse)dataObject;
        Connection2 conn = deviceConnection.getDeviceConnection();
        String id = conn.getDeviceIdentificationString();
        int cid = conn.getPort();
        HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.sentToDeviceLabel, response, request, id, cid, deviceConnection.getHttpHandler().isEnabled());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Headers are serialized only when the response has no device output stream yet; otherwise
        // baos stays empty and an empty array is forwarded.
        if (response.getDeviceOutputStream() == null )
        {
            DataOutputStream dos = new DataOutputStream(baos);
            // The stream is installed only for sendHeaders and removed in finally, so the headers
            // land in baos.
            response.setDeviceOutputStream(dos);
            try
            {
                // An index of 0 or more marks a multiget child; DataOutputStream writes it as 4
                // big-endian bytes ahead of the headers.
                int childId = deviceConnection.getChildIndex();
                // for multiget, prepend the child index
                if(childId >= 0)
                    dos.writeInt(childId);
                response.sendHeaders();
                deviceConnection.setState(ConnectionState.RESPONSE_BODY);
            }
            catch(Exception io)
            {
                // On failure the transfer is cancelled and null is passed on, so
                // onReceiveException does not cancel it a second time.
                if (dp != null)
                {
                    dp.cancel();
                    dp = null;
                }
                onReceiveException(chain, dataObject, dp, io);
                return;
            }
            finally
            {
                response.setDeviceOutputStream(null);
            }
        }

        // The sink takes dp's body bytes and writes them to the device channel.
        ResponseStreamWriter rsw = new ResponseStreamWriter(this);
        if(dp != null)
        {
            dp.setSink(rsw);
        }
        // Marked as sent before forwarding, so a later error only stops the connection.
        responseSent = true;
        chain.forwardWrite(baos.toByteArray(), dp);
    }

    /**
     * Cancels any transfer. If no headers have gone out yet, ErrorHandler2.handle decides whether
     * to send an error response; it is built like onWrite's headers plus content and forwarded
     * with no transfer. When handle returns false, the exception goes on down the chain instead.
     * On every path, the return included, the finally block stops the connection and sets
     * RESPONSE_ERROR.
     */
    @Override
    public final void onReceiveException(FilterContext chain, Object dataObject, DataTransfer dp, Throwable he)
    {
        try
        {
            if (dp != null)
            {
                dp.cancel();
                dp = null;
            }

            if(!responseSent)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                HttpResponse response = deviceConnection.getResponse();
                if (ErrorHandler2.handle(deviceConnection, he, deviceConnection.getRequest3(), response))
                {
                    DataOutputStream dos = new DataOutputStream(baos);
                    response.setDeviceOutputStream(dos);
                    int channelId = deviceConnection.getChildIndex();
                    // for multiget, prepend the child index
                    if(channelId >= 0)
                        dos.writeInt(channelId);
                    response.sendHeaders();
                    response.sendContent();
                    responseSent = true;
                    // Passing null sends the error bytes with no body transfer.
                    chain.forwardWrite(baos.toByteArray(), null);
                }
                else
                {
                    chain.forwardReceiveException(dataObject, null, he);
                    return;
                }
            }
        }
        catch (IOException e)
        {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
        }
        finally
        {
            try
            {
                deviceConnection.stop();
            }
            catch (IOException e)
            {
                LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
            }
            deviceConnection.setState(ConnectionState.RESPONSE_ERROR);
        }
    }
}
