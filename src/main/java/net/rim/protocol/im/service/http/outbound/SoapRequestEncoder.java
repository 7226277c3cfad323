/*
 * Builds HTTP request bodies from BindingLayer messages and parses HTTP response bodies, each step
 * returning a TimedResult future. encodeRequest chooses a plain SOAP envelope or a multipart body
 * by payload length. The MessageDecoder callbacks cast their context to the HTTP method and route
 * to the matching helper here. Response parsing reads the method's body stream, so it can only run
 * after the request has executed.
 */
package net.rim.protocol.im.service.http.outbound;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.protocol.im.service.binding.BindingInfo;
import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.protocol.im.service.a.b.transport.MessageDecoder;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.executor.CountdownListener;
import net.rim.utility.executor.Futures;
import net.rim.utility.executor.TimedResult;

import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

/**
 * Converts between binding layer classes and soap-related wire encodings (SOAP XML, MTOM, etc.) 
 */
public class SoapRequestEncoder extends MessageDecoder
{
    public SoapRequestEncoder( final SoapParser parser )
    {
        super( parser );
    }

    public TimedResult encodeRequest( final BindingLayer bindingLayer, final EntityEnclosingMethod method )
    {
        // Any payload length above zero means binary chunks to attach, so the request goes out as
        // multipart; zero gives a single envelope.
        if ( bindingLayer.getPayloadLength() > 0 )
        {
            return this.encodeMultipart( bindingLayer, method );
        }

        return this.encodeSoapEnvelope( bindingLayer, method );
    }

    protected TimedResult encodeSoapEnvelope( final BindingLayer bindingLayer, final EntityEnclosingMethod method )
    {
        // Guards direct callers such as handleSoap: a plain envelope cannot carry inline
        // binary data.
        if ( bindingLayer.getPayloadLength() > 0 )
        {
            return Futures.failed( new UnsupportedOperationException( "Soap with Base64 data encoding is not supported" ) );
        }

        final TimedResult result = Futures.newFuture();

        try
        {
            StringBuilder builder = new StringBuilder();

            builder.append( "application/soap+xml; charset=utf-8; " );
            // For action "Poll" the content type becomes application/soap+xml; charset=utf-8;
            // action="Poll".
            builder.append( "action=\"" ).append( bindingLayer.getAction() ).append( "\"" );

            method.setRequestEntity( new ByteArrayRequestEntity( bindingLayer.getPayload(), builder.toString() ) );

            // Completes with null before the method returns, since the entity is already set;
            // SendFuture only needs the signal.
            result.setValue( null );
        }
        catch ( final Exception cause )
        {
            result.setException( cause );
        }

        return result;
    }

    protected TimedResult encodeMultipart( final BindingLayer bindingLayer, final EntityEnclosingMethod method )
    {
        final TimedResult delay = Futures.newFuture();

        // Created with the payload length and the returned future; each blob part receives it, and
        // on success delay is completed only through it, not in this method.
        final CountdownListener future = new CountdownListener( bindingLayer.getPayloadLength(), delay, null );

        try
        {
            final List chunkList = new ArrayList();
            final SoapMimePart soapMimePart = new SoapMimePart( bindingLayer );

            // The SOAP envelope part comes first, before every binary chunk.
            chunkList.add( soapMimePart );

            for ( Iterator iter = bindingLayer.getChunks().iterator(); iter.hasNext(); )
            {
                chunkList.add( new BlobMimePart( (BindingInfo) iter.next(), future ) );
            }

            method.setRequestEntity( new MultipartRequestEntity( chunkList, method, bindingLayer.getAction() ) );
        }
        catch ( final Exception e )
        {
            // A failure while building the parts fails the future at once.
            delay.setException( e );
        }

        return delay;
    }

    protected TimedResult parseResponse( final EntityEnclosingMethod method )
    {
        final TimedResult result = Futures.newFuture();

        try
        {
            final InputStream inputStream = method.getResponseBodyAsStream();

            if ( inputStream != null )
            {
                ExpandableBuffer buffer = new ExpandableBuffer();

                buffer.write( inputStream, (int) method.getResponseContentLength() );

                // The whole body is buffered and parsed here, so the future is already complete
                // when returned.
                result.setValue(getContext().parse(buffer.asByteArray()));
            }
            else
            {
                // A response without a body fails the future rather than throwing.
                result.setException(new IOException("Response body is missing"));
            }
        }
        catch ( final Exception e )
        {
            result.setException(e);
        }
        return result;
    }

    protected TimedResult parseResponseAs( final String contentType, final EntityEnclosingMethod method )
    {
        try
        {
            final InputStream inputStream = method.getResponseBodyAsStream();

            if ( inputStream != null )
            {
                // The content type is passed on with the raw stream to the multipart parser.
                return this.parseMultipart( inputStream, contentType );
            }

            return Futures.failed( new IOException( "Response body is missing" ) );
        }
        catch ( final IOException e )
        {
            // Only IOException becomes a failed future here; other exceptions reach the caller,
            // whereas parseResponse catches all of them.
            return Futures.failed( e );
        }
    }

    @Override
    protected TimedResult handleMtomBoundary( final String contentType, final Object context )
    {
        return this.parseResponseAs( contentType, (EntityEnclosingMethod) context );
    }

    @Override
    protected TimedResult handleSoapXml( final Object context )
    {
        return this.parseResponse( (EntityEnclosingMethod) context );
    }

    @Override
    protected TimedResult handleMtom( final BindingLayer message, final Object context )
    {
        return this.encodeMultipart( message, (EntityEnclosingMethod) context );
    }

    @Override
    protected TimedResult handleSoap( final BindingLayer message, final Object context )
    {
        return this.encodeSoapEnvelope( message, (EntityEnclosingMethod) context );
    }

    @Override
    public TimedResult decodeBody( final BindingLayer message, final Object context )
    {
        // Delegates to encodeRequest, so the returned future completes when the request body is
        // ready.
        return this.encodeRequest( message, (EntityEnclosingMethod) context );
    }
}
