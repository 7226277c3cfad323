package net.rim.protocol.http.content.transcoder;

import java.net.URL;
import java.util.HashMap;

import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * The base hooks are empty, so subclasses override only the directions they handle.
 */
public abstract class HttpContentTranscoder {

    /**
     * Obtains the transcoder's Accept: line declaration
     * @return a hashmap of the mime-types this transcoder supports for output
     * along with their accept lines
     */
    abstract public HashMap getMapOfOutputToAcceptLine();
    
    /**
     * transcode device request
     */
    public void transcodeDevice(HttpRequest deviceRequest) throws HttpContentTranscoderException {

    }
    
    /**
     * transcode device response
     */
    public void transcodeDevice(HttpResponse deviceResponse) throws HttpContentTranscoderException {

    }
    
    /**
     * transcode device request and response
     */
    public void transcodeDevice(HttpRequest deviceRequest, HttpResponse deviceResponse) throws HttpContentTranscoderException {

        // With no response, the request is transcoded alone. Otherwise the request is stored first
        // so that response transcoding can consult it. A null request is not passed on.
        if(deviceResponse==null) {
            transcodeDevice(deviceRequest);
        } else {

            if(deviceRequest!=null) {
                setDeviceRequest(deviceRequest);
            }

            transcodeDevice(deviceResponse);
        }   
    }
    
    /**
     *  Transcode server request
     *  @param httpRequest HttpRequest
     */
    public void transcodeServer(HttpRequest httpRequest) throws HttpContentTranscoderException {
    }
    /**
     *  Transcode server response
     *  @param serverResponse HttpResponse
     */
    public void transcodeServer(HttpResponse serverResponse) throws HttpContentTranscoderException {
    }
    /**
     * transcode server response
     * @param deviceRequest HttpRequest
     * @param serverResponse HttpResponse
     */
    public void transcodeServer(HttpRequest deviceRequest, HttpResponse serverResponse) throws HttpContentTranscoderException {

        // This uses the same dispatch as transcodeDevice: the device request is stored before the
        // server response is transcoded.
        if(serverResponse==null) {
            transcodeServer(deviceRequest);
        } else {

            if(deviceRequest!=null) {
                setDeviceRequest(deviceRequest);
            }

            transcodeServer(serverResponse);
        }
    }
    
    /**
     * Set request from the device.
     * @param deviceRequest HttpRequest object
     */
    public void setDeviceRequest(HttpRequest deviceRequest) {

    }

    /**
     * Set the URL for this content retrieval
     * @param url - see above
     */
    public void setURL(URL url) {
        
    }

    /**
     * Set user defined parameters within the transcoder property
     * @param param - the whole parameter element
     */
    public void setParameter(String param) {
		
    }
}
