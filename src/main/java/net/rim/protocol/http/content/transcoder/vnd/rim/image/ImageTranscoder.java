/*
 * Converts image content into another image format with ImageConverter, both for HTTP
 * transmissions passing through the server-side hooks and for file content handed in with a
 * TranscodingResult. For HTTP, a lowercase-keyed header map is built from the inherited device
 * request, or from the transmission itself plus the device's stored profile, and passed to the
 * converter along with the bytes. A successful conversion replaces the body and rewrites
 * Content-Length and Content-Type. It also adds an original-size header, whose presence makes any
 * later pass over the same transmission return at once. When a device request exists, the
 * converted size is also registered with that device's BSM session.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.image;

import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.file.content.transcoder.FileContent;
import net.rim.protocol.file.content.transcoder.Transcoder;
import net.rim.protocol.file.content.transcoder.TranscodingResult;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.iplayer.connection.handler.device.bsm.BsmContent;
import net.rim.protocol.iplayer.connection.handler.device.bsm.BsmSession;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

/**
 * The RIM Image Content Transcoder transcodes image content into the RIM PNG output type.
 */
abstract class ImageTranscoder extends RIMHttpContentTranscoder implements Transcoder
{
	/**
	 * Output type registered in the accept mapping at construction and returned by
	 * getOutputMimeType for every input type.
	 */
	private static String transcodedMimeType = "image/vnd.rim.png";
	/**
	 * Holds the original "width,height" of a converted image; transcodeImageTransmission checks
	 * for it first and returns at once if it is present.
	 */
	private static String originalSizeHeader = "X-Rim-Image-Original-Size";
	
    /**
     * Size cap in bytes, read once when the class loads; the default is 10 * 1024 * 1024 =
     * 10,485,760, so a body of 10,485,761 bytes is passed through unconverted.
     */
    private static int maxContentLength = RimPublicProperties.getInstance().getIntProperty("application.handler.http.maxContentLength", 10 * 1024 * 1024);
	
	
	
	public ImageTranscoder()
	{
		// Advertises the accept header value for the converted output type in the inherited
		// mapping.
		_acceptMapping.put(transcodedMimeType,  getImageTranscoderAcceptHeaderValue());
	}
	
	
	
	public int getPriority()
	{
		return 1;
	}
	
	
	/**
	 * Device-bound traffic is left as is; only the transcodeServer methods convert images.
	 */
	public void transcodeDevice(HttpRequest httpRequest)
	{
	}

	
	public void transcodeDevice(HttpResponse httpResponse)
	{
	}

	
	public void transcodeServer(HttpRequest httpRequest)
	{
		transcodeImageTransmission(httpRequest);
	}

	
	public void transcodeServer(HttpResponse httpResponse)
	{
		transcodeImageTransmission(httpResponse);
	}

	

	public void transcodeImageTransmission(HttpTransmission httpTransmission)
	{
		// don't process the image if it has already been transcoded
		if (httpTransmission.hasHeader(originalSizeHeader)) 
		{
			return;
		}

		byte[] content = httpTransmission.getContent();
		// Null, empty or over-cap content skips conversion entirely, leaving the transmission
		// untouched.
		if ((content != null) && (content.length != 0) && (content.length <= maxContentLength)) 
		{
			try
			{
				HttpHeader imageTypeHeader = httpTransmission.getHeader("Content-Type");
				String contentType = imageTypeHeader.getValue();
		
				String urlString = null;
				// Names are lowercased before use as keys, so headers differing only in case
				// collapse into one entry and the last value seen wins.
				Map headerValueMap = new HashMap();
				// The original device request, when set, supplies both the URL and the headers
				// describing the device; otherwise only this transmission's headers and any stored
				// profile are available.
				if (_deviceRequest != null)
				{
					urlString = _deviceRequest.getURL().toString();
					
					Enumeration httpHeaders = _deviceRequest.getHeaders();
					while(httpHeaders.hasMoreElements())
					{
						HttpHeader httpHeader = (HttpHeader)httpHeaders.nextElement();
						headerValueMap.put(httpHeader.getName().toLowerCase(), httpHeader.getValue());
					}
				}
				else 
				{
					Enumeration httpHeaders = httpTransmission.getHeaders();
					while(httpHeaders.hasMoreElements())
					{
						HttpHeader httpHeader = (HttpHeader)httpHeaders.nextElement();
						headerValueMap.put(httpHeader.getName().toLowerCase(), httpHeader.getValue());
					}
					
					if (_deviceId != null)
					{
						DeviceStorageInterface storageInterface = DeviceStorage.getDeviceStorageFor(_deviceId);
						if (storageInterface != null)
						{
							DeviceStorageRecord deviceProfileRecord = storageInterface.get("DeviceProfile");
							if (deviceProfileRecord != null)
							{
								// Put after the header loop, so the stored profile replaces any
								// "profile" header copied above.
								headerValueMap.put("profile", (String)deviceProfileRecord.getData());
							}
						}
					}
				}
				
				// A null result means the converter chose not to transform this image, so the
				// original body is kept.
				ImageResult imgResult = ImageConverter.transformImage(headerValueMap, content, contentType, urlString);
	
				// Check if the image was transformed
				if (imgResult == null) 
				{
					// Image not transformed
					return;
				}
	
				// Check if the image was transformed correctly
				byte[] transformedImage = imgResult.getData();
				if (transformedImage == null || transformedImage.length == 0)
				{
					return;
				}
				
				if (_deviceRequest != null)
				{
					// The BSM id header is optional; a null id is still passed to
					// BsmSession.getSession.
					HttpHeader bsmHdr = _deviceRequest.getHeader("x-rim-bsm-id");
					String bsmId = null;
					if (bsmHdr != null)
					{
						bsmId = bsmHdr.getValue();
					}
						
					URL imgUrl = _deviceRequest.getURL();
						
					HeaderGroup httpHeaders = new HeaderGroup();
						
					Enumeration originalHeaders = httpTransmission.getHeaders();
					while(originalHeaders.hasMoreElements())
					{
						HttpHeader httpHeader = (HttpHeader)originalHeaders.nextElement();
						// Headers are copied before the body and headers are rewritten below, so
						// the BSM record keeps the pre-conversion headers together with the new
						// byte length.
						httpHeaders.addHeader(new Header(httpHeader.getName(), httpHeader.getValue()));
					}
						
					BsmSession bsm = BsmSession.getSession(_deviceId, bsmId);
					if (bsm != null)
					{
						bsm.addContent(new BsmContent(imgUrl.toString(), transformedImage.length, bsm.getContext(), httpHeaders));
					}
				}
				
				// Create the new transformed content
				httpTransmission.setContent(transformedImage);
	
				// Set the new content-length
				setHttpHeaderValue("Content-Length", Integer.toString(transformedImage.length), httpTransmission, false);
				// Set the new content-type
				setHttpHeaderValue("Content-Type", imgResult.getContentType(), httpTransmission, true);
	
				// set the X-Rim-Image-Original-Size header
				String originalSize = "" + imgResult.getOriginalWidth() + "," + imgResult.getOriginalHeight();
				// For a 640 by 480 source this writes "640,480"; this header is also what marks
				// the transmission as already transcoded.
				setHttpHeaderValue(originalSizeHeader, originalSize, httpTransmission, true);
			}
			catch (Exception ex)
			{
				// The body is only replaced after conversion succeeds, so an exception raised
				// before that point leaves the original content in place and is only logged.
				TranscoderLogger.log("image", ex.toString());
			}
		}
	}




    /**
     * File variant: the result goes into transcodingResult rather than altering fileContent, and
     * no BSM registration or original-size header is involved.
     */
    public void transcodeFileContent(FileContent fileContent, TranscodingResult transcodingResult)
    {
        
        if(fileContent == null || transcodingResult == null)
        {
            return;
        }
       
        byte[] content = fileContent.getContent();
        if ((content != null) && (content.length != 0) && (content.length <= maxContentLength)) 
        {
            String contentType = fileContent.getMimeType();
            Map headerValueMap = fileContent.getParameters();
            // A "profile" parameter supplied with the file takes precedence, so the stored device
            // profile is looked up only when none is present.
            if (_deviceId != null && fileContent.getParameter("profile") == null) 
            {
               DeviceStorageInterface storageInterface = DeviceStorage.getDeviceStorageFor(_deviceId);
               if (storageInterface != null) 
               {
                  DeviceStorageRecord deviceProfileRecord = storageInterface.get("DeviceProfile");
                  if (deviceProfileRecord != null) 
                  {
                      // The map is copied before adding the profile, so the FileContent's own
                      // parameter map is not changed. The stored profile is added only when no
                      // "profile" parameter was supplied.
                      headerValueMap = new HashMap(headerValueMap);
                      headerValueMap.put("profile", (String)deviceProfileRecord.getData());
                  }
               }
            }

            try
            {
                // Unlike the HTTP path, no URL is passed to the converter here.
                ImageResult imgResult = ImageConverter.transformImage(headerValueMap, content, contentType);
     
                // Check if the image was transformed
                if (imgResult == null) 
                {
                    // Image not transformed
                    return;
                }

                // Check if the image was transformed correctly
                byte[] transformedImage = imgResult.getData();
                if (transformedImage == null || transformedImage.length == 0)
                {
                    return;
                }
     
                // Create the new transformed content
                transcodingResult.setContent(transformedImage);
                transcodingResult.setMimeType(imgResult.getContentType());

            }
            catch (Exception ex)
            {
                TranscoderLogger.log("image", ex.toString());
                // Recording the exception lets the caller see the failure, since no content or
                // MIME type was set on the result.
                transcodingResult.setException(ex);
            }
        }
    }

    
    
    public String getOutputMimeType(String mimeType)
    {
    	// The input type is ignored; every input maps to the same output type.
    	return transcodedMimeType;
    }
    

    public long getDefaultLong(String fileUrl, String mimeType, long extension)
    {
        // Returns -1 whatever the arguments.
        return -1;        
    }

    
    public boolean isCacheable()
    {
    	// Converted output from this transcoder is reported as not cacheable.
    	return false;
    }
}
