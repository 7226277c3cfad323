package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2;

import java.math.BigDecimal;
import java.util.Iterator;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.utility.mime.MimeTypes;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

/**
 * Handler class responsible for processing ContentTranscodingHandler information 
 */
public final class ContentTranscodingHandler implements ResponseFilter
{
	/**
     * Reference to the singleton instance of this filter
     */
    private static ContentTranscodingHandler instance = new ContentTranscodingHandler();
 
    /**
     * Private constructor
     */
    private ContentTranscodingHandler(){ }
    
    /**
     * Returns the singleton instance of this filter
     */
    public static ContentTranscodingHandler getInstance()
    {
        return instance;
    }

    public final boolean check( HttpResponse response, 
                                FilterChain2 channelFilterChain, 
                                HttpNioChannel channel )
    {
        try
        {
            // A transcoding override skips all selection here, though the finally block below
            // still runs.
            if(     channel.getHttpHandler().getUserAgent() != null )
            {
            	return true;
            }
        
        	String contentTypeValue = null;

        	HttpHeader contentTypeHeader = response.getHeader( "Content-Type" );

        	if ( contentTypeHeader != null )
        	{
        		contentTypeValue = contentTypeHeader.getValue();
        	}

        	// Without a Content-Type there is nothing to match, so the response passes unchanged.
        	if ( contentTypeValue == null )
        	{
        		return true;
        	}

        	// Parameters are dropped, e.g. "text/html; charset=utf-8" becomes "text/html".
        	int semicolonLocation = contentTypeValue.indexOf( ';' );
        	if( semicolonLocation != -1 )
        	{
        		contentTypeValue = contentTypeValue.substring( 0, semicolonLocation )
                        											 .trim();
        	}

            //if no-transform is requested in response and it's not 
            //in exclude list, then return
        	if( ProtocolUtilities.isNoTransform( response ) &&
        		!MimeTypes.isTransformIgnored( contentTypeValue ) )
            {
                return true;
            }
        
        //Is this response compatible with the accept header on the request, if not no need to continue.
        if(!acceptsMediaType( channel, contentTypeValue))
        {
            return true;
        }
                
        MediaType serverType = new MediaType(contentTypeValue);              
        
        //set content type on HTTP handler
        channel.getHttpHandler().setMediaType( serverType ); 
                          
        //collect the accept types of the request
        MediaTypesOrderedList requestAcceptTypes = new MediaTypesOrderedList();
        channel.getHttpHandler().addAcceptTypes(requestAcceptTypes);
        
        //also add the handler's default media type
        MediaType currentGeneral = channel.getHttpHandler().getDefaultMediaType();
        // The handler's default media type is one more candidate in the search below.
        requestAcceptTypes.add( currentGeneral );
        
        //go through list of request accept headers to find out 
        //the supported content type and the available transcoder if available
        String contentTranscoder = null;
        MediaType matchForContent  = null;
        
        Iterator iterator = requestAcceptTypes.getOrderedList().iterator();
        
        String responseContentTypeString = serverType.getMediaRange().toString() ;
        
        // The first accept type with a transcoder wins; later types are not tried.
        while( iterator.hasNext() )
        {
        	MediaType request = (MediaType ) iterator.next();
            
        	String requestContentTypeString = request.getMediaRange()
        	                                         .toString();
       
        	//the following should return a valid transcorder or null
            String transcoder = HttpContentTranscodersList.getContentTranscoder( 
            							channel.getDeviceConnection()
                               					.getDeviceIdentificationString(),
                               			responseContentTypeString,
                               			requestContentTypeString );
            
            if( transcoder != null )
            {
            	contentTranscoder = transcoder;
            	  
                break;
            }    
        }
      
        //get the quality of this transcoder
        BigDecimal quality = HttpContentTranscodersList.getPriority( contentTranscoder, 
        																		responseContentTypeString );
        //if it's null then there is none available
        if( quality == null )
        {
        	// Without a configured priority, a found transcoder counts as 1.0 and no transcoder as
        	// 0.
        	double bestPriority = ( contentTranscoder == null ) ? 0 : 1.0;
            
        	quality = new BigDecimal( bestPriority);
        }                       
         
        // The second candidate is looked up by response type only, without an accept type.
        String noTransform = HttpContentTranscodersList.getContentTranscoder( 
        															channel.getDeviceConnection()
        											                               .getDeviceIdentificationString(), 
        			             									responseContentTypeString );
        
        String nextTranscorder = HttpContentTranscodersList.getNextTranscoder( noTransform );
        
        // This candidate is dropped when it has no next transcoder, and its priority is then 0.
        if( nextTranscorder == null )
        {
            noTransform = null;	
        }
         
        //check the priority of that transcoder
        BigDecimal noTransformPriority = HttpContentTranscodersList.getPriority( noTransform, 
        															   responseContentTypeString );
        //if it's null then there is none available
        if( noTransformPriority == null )
        {
        	double bestPriority = ( noTransform == null ) ? 0 : 1.0;
        	
            noTransformPriority = new BigDecimal( bestPriority );
        }
        
        // The found transcoder is replaced only when the second candidate's priority is strictly
        // higher; a tie keeps it. E.g. 0.5 against 0.8 switches, 0.8 against 0.8 does not.
        int donNotEndAsWinner = quality.compareTo( noTransformPriority );

        if ( donNotEndAsWinner == -1 )
        {
            //the other transcoder has the higher priority
            contentTranscoder = noTransform; 
        }   
        
        //no matter if we return with or without a transcoder we need to set it
        channel.getHttpHandler().setDeviceId( contentTranscoder );
        
        if ( contentTranscoder == null )
        {
            // Without a transcoder, the server type must match one of the accept types directly.
            matchForContent = requestAcceptTypes.getMatchMediaTypeFor(serverType);
        }
        
        if( contentTranscoder == null && matchForContent == null )
        {
            int statusCode = response.getStatusAsInt();
            
            // For 301–505 with no usable content, the type and length headers and the body are
            // removed, and processing continues.
            if(    statusCode >= 301 && statusCode <= 505 )	
            {            
            	if ( response.hasHeader( "Content-Type" ) )
                {
                	response.removeHeader( "Content-Type" );
                }
                //remove content length
                if ( response.hasHeader( "Content-Length" ) )
                {
                	response.removeHeader( "Content-Length" );
                }
               
                response.setContent( null );
               
                return true;
            }      
                    
            StringBuilder errorMessage = new StringBuilder();
            
            errorMessage.append( statusCode )
            	        .append( ": " + LogHelper.getResource("ACCEPT_CONTENT") +" [") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            	        .append( serverType )
            	        .append( ']' );
           
            // Any other status, e.g. 200, becomes a 406, and returning false stops further
            // filters.
            ErrorHandler2.sendError( response, errorMessage.toString(), 406 );                
            
            //no need to continue                    
            return false;
        }
        
        return true;

        }
        finally
        {
        	//for child channels without a transcoder and without a known
        	//content length, use the NO-OP transcoder
        	if ( channel.isChild() &&
        		   channel.getHttpHandler().getDeviceId() == null )
            {
            	// This finally block runs on every return, including the early ones. A child
            	// channel without a transcoder and with unknown length always gets NO-OP.
            	HttpHeader contentLength = response.getHeader( "Content-Length" );
               
                // A missing header or a value read as -1 counts as unknown length.
                if( contentLength == null || contentLength.getValueAsInt() == -1 )
                {
                    channel.getHttpHandler().setDeviceId( "NO-OP" );

                }
            }        	
        }

    }
    
    private boolean acceptsMediaType(HttpNioChannel channel, String mediaType)
    {
        if( channel.getHttpHandler().getSeenIds().contains( "*/*" ) )
        {
            return true;
        }
        else if( channel.getHttpHandler().getSeenIds().contains( mediaType ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }    
}
