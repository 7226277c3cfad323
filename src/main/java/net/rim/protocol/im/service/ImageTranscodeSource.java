package net.rim.protocol.im.service;

import java.io.InputStream;
import java.util.Map;

import net.rim.protocol.file.content.transcoder.TranscodeRequest;

/*******************************************************************
 *<p>Acts as a transcode request for image transcoding</p>
 *******************************************************************/
class ImageTranscodeSource implements TranscodeRequest {

    final String mimeType;
    /**
     * Values must be Strings, because getParameter casts each value it returns.
     */
    final Map params;
    final byte[] data;
    final AbstractImSession owner;

    /*******************************************************************
     * Creates a request with the mime type of the content, the
     * parameters and the body.
     * @param session The owning session.
     * @param mimeType The mime type of the content specified by this transcode
     * request.
     * @param params The parameters of this request.
     * @param body The body data of the request.
     *******************************************************************/
    ImageTranscodeSource( AbstractImSession session
            , String mimeType
            , Map params
            , byte[] body ) {
        this.owner = session;

        // Initialize
        this.mimeType = mimeType;
        // The map is held by reference, not copied, so later changes to it are seen by the
        // transcoder.
        this.params = params;
        this.data = body;
    }


    /***************************************************************
     * Returns the mime type of this transcode.
     *
     * @return A string representing a mime type
     ***************************************************************/
    @Override
    public String getMimeType() {
        return this.mimeType;
    }


    /*******************************************************************
     * This request has no URI.
     * @return null
     *******************************************************************/
    @Override
    public String getURI() {
        return null;
    }


    /*******************************************************************
     * Returns the action requested by this transcode.
     *******************************************************************/
    @Override
    public int getAction() {
        // Every request reports the same fixed action code, passed as given.
        return 1;
    }


    /*****************************************************************
     * This method provides access to the named parameter.
     * @param name The name of the parameter
     * @return The parameter value (string) or null if it is not found
     *****************************************************************/
    @Override
    public String getParameter( String name ) {
        // Return the parameter
        return (String)this.params.get( name );
    }


    /*****************************************************************
     * This method returns the parameters of this request in
     * the form of a map.
     * @return The parameters in a map.
     *****************************************************************/
    @Override
    public Map getParameters() {
        // Return the parameters
        return this.params;
    }


    /*****************************************************************
     * This method returns the content data of this request.
     * @return The content for this request
     *****************************************************************/
    @Override
    public byte[] getBody() {
        return this.data;
    }


    /***************************************************************
     * No content stream is provided; the body holds the content.
     *
     * @return null
     ***************************************************************/
    @Override
    public InputStream getContentStream() {
        // Content is available only through getBody; no stream is ever offered.
        return null;
    }
}
