/*
 * Extends the commons-httpclient multipart entity for MTOM bodies. The constructor turns the
 * caller's list into the Part array the superclass needs and takes the request's parameters from
 * the method. getContentType replaces the default header value with one that points at the SOAP
 * part and carries the action.
 */
package net.rim.protocol.im.service.http.outbound;

import java.util.List;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * An MTOM request body: the SOAP part first, then one part per payload chunk, sent as
 * multipart/related with the SOAP action as a content-type parameter.
 */
class MultipartRequestEntity extends org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity
{
    private final String action;

    MultipartRequestEntity( final List parts, final HttpMethod method, final String action )
    {
        // Every element must be a Part, since toArray into a Part array throws ArrayStoreException
        // for any other type.
        super( (Part[]) parts.toArray( new Part[parts.size()] ), method.getParams() );
        this.action = action;
    }

    @Override
    public String getContentType()
    {
        final StringBuilder builder = new StringBuilder( "multipart/related; type=\"application/xop+xml\"; boundary=" );
        builder.append( EncodingUtil.getAsciiString( getMultipartBoundary() ) );
        builder.append( "; start=\"" ).append( SoapMimePart.CONTENT_ID ).append( "\"" );
        builder.append( "; start-info=\"application/soap+xml\"; action=\"" ).append( action ).append( "\"" );
        return builder.toString();
    }
}
