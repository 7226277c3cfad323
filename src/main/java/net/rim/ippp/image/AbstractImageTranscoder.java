package net.rim.ippp.image;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.server.core.hooks.http.transcoder.TranscoderHook;
import net.rim.ippp.proxy.server.core.device.transfer.logging.history.records.DeviceTransferLog;
import net.rim.ippp.proxy.server.core.device.transfer.logging.history.records.TransferRecord;
import net.rim.protocol.file.RemoteFile;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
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
 * Handles conversion of images to the RIM image format.
 */
public abstract class AbstractImageTranscoder extends RIMHttpContentTranscoder
        implements TranscoderHook {

    /** Mime type for convert RIM Images. */
    private static String imageMimeType = "image/vnd.rim.png";
    
    /** Header passed back for original size */
    private static String originalSizeHeader =
        "X-Rim-Image-Original-Size";

    /** Maximum size allowable for images we deal with */
    private static int maxContentLength =
        RimPublicProperties.getInstance()
            .getIntProperty("application.handler.http.maxContentLength",
                            10 * 1048576);

    /**
     * Constructor.
     */
    public AbstractImageTranscoder() {
        // Map all images to the single PNG conversion mimetype.
        _acceptMapping.put(imageMimeType,
                getImageTranscoderAcceptHeaderValue());
    }

    /**
     * Device-direction requests pass through unchanged.
     */
    public void transcodeDevice(HttpRequest request)
            throws HttpContentTranscoderException {
        // Do nothing.
    }

    public void transcodeDevice(HttpResponse response)
            throws HttpContentTranscoderException {
        // Do nothing.
    }

    public void transcodeServer(HttpRequest request)
            throws HttpContentTranscoderException {
        // Only server-bound transmissions are converted; both device-direction methods leave
        // content as is.
        convertImage(request);
    }

    public void transcodeServer(HttpResponse response)
            throws HttpContentTranscoderException {
        convertImage(response);
    }
    
    /**
     * Converts the image content of the transmission.
     * 
     * @param transmission
     *            The transmission from the server to the device.
     */
    public void convertImage(HttpTransmission transmission)
    throws HttpContentTranscoderException {
    
        // Do not convert if Header exists. This indicates that
        // Request or Response already transcoded.
        if (transmission.hasHeader(originalSizeHeader)) {
            // The original-size header is written only after a successful conversion, as
            // "width,height" (e.g. "640,480"), so finding it means this content was already
            // converted and converting again is skipped.
            return;
        }
        
        /* Check for images that are too large or too small */
        byte[] input = transmission.getContent();
        // Null, empty or oversized content passes through unchanged; the limit defaults to 10 *
        // 1048576 = 10485760 bytes unless the property overrides it.
        if (input == null || input.length == 0 || input.length > maxContentLength) {
            return;
        }

        // Any exception from here on is only logged, and the transmission keeps whatever state it
        // had reached.
        try {
            /* Get the mime type from the image */
            String mimeType = transmission.getHeader("Content-Type").getValue();

            /* Get Headers into the HashTable */
            Hashtable props = new Hashtable();
            // With a device request present, the converter sees that request's headers instead of
            // the transmission's, and no stored device profile is added.
            if ( _deviceRequest != null ) {
            	// We know this is header of a request
            	Enumeration e = _deviceRequest.getHeaders();
            	
                while (e.hasMoreElements()) {
                	// Names are lowercased, so headers differing only in case collapse to one key,
                	// and the last one read wins.
                	HttpHeader header = (HttpHeader) e.nextElement();
                	
                	/* Set the property into the hashtable */
                	props.put(header.getName().toLowerCase(), header.getValue());
                }
            } else {
            	// We'll get the headers and deviceId from the HttpTransmission
            	Enumeration e = transmission.getHeaders();
            	
                while (e.hasMoreElements()) {
                	HttpHeader header = (HttpHeader) e.nextElement();
                	/* Set the property into the hashtable */
                	props.put(header.getName().toLowerCase(), header.getValue());
                }

                /* Add the profile from the device profile record. */
                if (_deviceId != null) {
                    // Get the device profile from the storage device.
                    DeviceStorageInterface storage =
                        DeviceStorage.getDeviceStorageFor(_deviceId);
                    if (storage != null) {
                        DeviceStorageRecord deviceStorageRecord =
                                            storage.get("DeviceProfile");
                        if (deviceStorageRecord != null) {
                            // This is put after the header loop, so the stored profile replaces
                            // any header that was also named "profile".
                            props.put("profile", deviceStorageRecord.getData());
                        }
                    }
                }
            }
            
            /* Try and convert the image */
            ImageResult ir = ImageConverter.transformImage(props, input, mimeType);

            /* We didn't get an image. */
            if (ir == null) {
                // No result leaves the transmission and its headers untouched, so the
                // original-size marker is not set.
                return;
            }

            /* Ensure we got data */
            byte[] data = ir.getData();

            /* No data! */
            if (data == null || data.length == 0) {
                // Empty output is treated like no result, and the original content is kept.
                return;
            }
            // Log the transfer from Server to Device, using the url
            // from the request.
            if ( _deviceRequest != null) {
                // The id header is optional; null is passed on when it is absent.
                HttpHeader header = _deviceRequest.getHeader("x-rim-bsm-id");
                String bsmId = null;
                if (header != null) {
                    bsmId = header.getValue();	
                }
                URL url = _deviceRequest.getURL();
                HeaderGroup headers = new HeaderGroup();
                // These headers are copied before Content-Length and Content-Type are rewritten
                // below, so the log holds the pre-conversion headers.
                Enumeration e = transmission.getHeaders();
                while (e.hasMoreElements()) {
                	HttpHeader h = (HttpHeader) e.nextElement();
                	headers.addHeader(new Header(h.getName(), h.getValue()));
                }
                DeviceTransferLog log = DeviceTransferLog.forDevice(_deviceId, 
                		bsmId);
                if (log != null) {
                	// The recorded length is the converted size, not the input size.
                	log.addRecord(new TransferRecord(url.toString(), // Requested url
                			data.length, 					 // Converted image length
                			log.getReceiveTime(),
                			headers          				 // Raw headers
                	));
                }
            }
            
            /* Set content */
            transmission.setContent(data);
        	
            // Set the Content-Length header of the HttpResponse
	        setHttpHeaderValue("Content-Length", 
	                Integer.toString(data.length), 
	                transmission,
	                false);
	    
	        // Set the new content type of the HttpResponse
	        setHttpHeaderValue("Content-Type", 
	                ir.getContentType(), 
	                transmission, 
	                true);
	        
	        //Set the original image size.
	        setHttpHeaderValue(originalSizeHeader, 
	                ""+ir.getOriginalWidth()+","+ir.getOriginalHeight(), 
	                transmission, 
	                true);
	        
        } catch (Exception re2) {
            /* Log it. */
            TranscoderLogger.log("image", re2.toString());
        }
    }
    
    /**
     * Converts the image content of a file.
     * 
     * @param requestHeaders The headers from the Http request for the object
     * @param file The file that is being converted
     */
    public void convertFileImage(HeaderGroup requestHeaders, RemoteFile file) 
    throws IOException
    {

        /* Check for images that are too large or too small */
        byte[] input = file.getContent();
        // Same size rules as for transmissions, but files carry no original-size marker, so
        // nothing here stops a second conversion.
        if (input == null || input.length == 0 || input.length > maxContentLength) {
            return;
        }

        // getContent is called outside this try, so anything it throws reaches the caller;
        // failures inside are only logged.
        try {
            /* Get the mime type from the image */
            String mimeType = file.getMimeType();

            /* Get Headers into the HashTable */
            Hashtable props = new Hashtable();
            Header headers[] = requestHeaders.getAllHeaders();

            // Header names are lowercased as in convertImage, and the last duplicate wins.
            for (int i = 0; i < headers.length; i++) {
            	
            	/* Set the property into the hashtable */
            	props.put(headers[i].getName().toLowerCase(), headers[i].getValue());
            }

            /* Add the profile from the device profile record. */
            if (_deviceId != null) {
                // Get the device profile from the storage device.
                DeviceStorageInterface storage =
                    DeviceStorage.getDeviceStorageFor(_deviceId);
                if (storage != null) {
                    DeviceStorageRecord deviceStorageRecord =
                                        storage.get("DeviceProfile");
                    if (deviceStorageRecord != null) {
                        // Set after the headers, so the stored profile overrides a "profile"
                        // request header.
                        props.put("profile", deviceStorageRecord.getData());
                    }
                }
            }

            /* Try and convert the image */
            ImageResult ir = ImageConverter.transformImage(props, input, mimeType);

            /* We didn't get an image. */
            if (ir == null) {
                return;
            }

            /* Ensure we got data */
            byte[] data = ir.getData();

            /* No data! */
            if (data == null || data.length == 0) {
                // No usable output leaves the file's content and mime type unchanged.
                return;
            }
            
            /* Set content */
            file.setContent(data);
        	
	        // Set the new content type of the file
            file.setMimeType(ir.getContentType());
	        
        } catch (Exception re2) {
            /* Log it. */
            TranscoderLogger.log("image", re2.toString());
        }
    }
    
	/**
	 * Every content type maps to the RIM PNG image type.
	 */
	public String mapMimeType(String originalContentType) {
		// The argument is ignored; every type maps to the one type registered in the constructor.
		return imageMimeType;
	}
}
