/*
 * Builds, per device request, the set of content types the device lets the server side transcode
 * to, from its profile version, its x-rim-transcode-content list or a BlackBerry User-Agent; an
 * empty set means nothing is transcoded. modifyAcceptLine uses the set to widen each Accept header
 * with types that transcoders can make from the accepted ones. transcodeContent then handles the
 * server's response: it corrects or sniffs the Content-Type, then picks the first accepted type
 * that either equals it or has a transcoder from it. It then runs that transcoder, or swaps in an
 * error or empty body.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnew;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.ContentTypeInterpreter;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.httpnew.logging.HttpHandlerLogConstants;
import net.rim.protocol.iplayer.connection.handler.device.httpnew.logging.HttpHandlerLogger;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

/**
* Transcoding decides from the profile, x-rim-transcode-content and User-Agent
* headers of a device request which content types the device accepts in transcoded
* form.  It extends the request's Accept headers with the types the available
* transcoders can produce and transcodes the server's response where needed.
*/

public class Transcoding
{
  private HashSet xRimTranscodeContent;
  private HttpRequest request;
   
  /**
   * Groups 2 to 4 hold the major, minor and patch numbers; group 1 is not read.
   */
  private static Pattern UAProfMatchingPattern = Pattern.compile("http://www\\.blackberry\\.net/go/mobile/profiles/uaprof/([\\d]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");
  
  /**
   * Transcoder constructor.
   * @param request the request to be transcoded in any way
   */       
  public Transcoding(HttpRequest request)
  {
    this.request = request;
    
    xRimTranscodeContent = new HashSet();
    
    HttpHeader profile = request.getHeader("profile");
    HttpHeader transcodeContent = request.getHeader("x-rim-transcode-content");
    
    if(profile != null)
    {
      String uaprof = profile.getValue();
      // matches() needs the whole profile value to fit; any other profile falls back to the
      // x-rim-transcode-content header alone.
      Matcher m = UAProfMatchingPattern.matcher(uaprof);
      if (m.matches())
      {
        if (m.groupCount() == 4) 
        { 
          int majorDeviceVersion = Integer.parseInt(m.group(2));
          int minorDeviceVersion = Integer.parseInt(m.group(3));
          int devicePatchLevel = Integer.parseInt(m.group(4));
          // Packs the version with three decimal digits each for minor and patch, e.g. 3.6.1 gives
          // 3*1000000 + 6*1000 + 1 = 3006001. A digit run too large for an int makes parseInt
          // throw NumberFormatException out of the constructor.
          int versionNumber = majorDeviceVersion * 1000000 + minorDeviceVersion * 1000 + devicePatchLevel;

          // Devices at 3.6.1 or later must list their types; if they send no header the set stays
          // empty and nothing is transcoded.
          if (versionNumber >= 3006001 && transcodeContent != null)   //3.6.1
          {
            parseXRimTranscodeContent(transcodeContent.getValueAsString());
          }
          else 
          {
            if (versionNumber < 3006001) 
            { 
              // Older devices get everything transcoded, whether or not they sent the header.
              xRimTranscodeContent.add("*/*"); 
            }
          }                  
        }                   
      }
      else if (transcodeContent != null)
      {
        parseXRimTranscodeContent(transcodeContent.getValueAsString());
      }
    }
    else if(transcodeContent != null)
    {
      parseXRimTranscodeContent(transcodeContent.getValueAsString());
    }
    else
    {
      HttpHeader userAgent = request.getHeader("User-Agent");
  
      //BlackBerry user agents without these headers get everything transcoded
      if(userAgent != null && userAgent.getValueAsString().trim().startsWith("BlackBerry"))
      {
        xRimTranscodeContent.add("*/*");
      }
    }
  }
  
  // We should transcode if:
  // * the x-rim-transcode-content set contains */*
  // * the content type is in the x-rim-transcode-content set
  private boolean shouldTranscode(String contentType)
  {
    // The match is exact and case-sensitive on the whole string, so an entry with parameters only
    // matches an identical type.
    if((xRimTranscodeContent.contains("*/*")))
    {
      return true;
    }
    else if(xRimTranscodeContent.contains(contentType))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  private void parseXRimTranscodeContent(String transcodeContent)
  {
    // Blank items, as in "a,,b" or after a trailing comma, are dropped, and repeats collapse in
    // the set.
    String [] items = transcodeContent.split(",");
        
    for(int i=0;i<items.length;i++)
    {
      String item = items[i].trim();
      if(item.length() > 0)
      {
        xRimTranscodeContent.add(item);
      }
    }
  }
  
  /**
   * <B>modifyAcceptLine</B> will take the media types of each accept header of the request
   * and add the media types they can be transcoded to, as far as the device allows
   * transcoding to them.
   */
  void modifyAcceptLine()
  {
    HttpHeader accept = request.getHeader("Accept");
    // Repeated Accept headers form a chain, and each one is rewritten in place.
    for (; accept != null; accept = accept.getNextHeader())
    {
      String acceptLine = accept.getValue();
      if (acceptLine != null)
      {
        MediaTypesOrderedList acceptList = new MediaTypesOrderedList();
        acceptLine = acceptLine.trim();
        
        //add what the phone sent in
        acceptList.add(acceptLine);
        
        //add everything it could be transcoded to that the device allows
        StringTokenizer tokenizer = new StringTokenizer(acceptLine, ",");
        while(tokenizer.hasMoreTokens())
        {
          String item = tokenizer.nextToken().trim();
          
          // Finds the types a transcoder can produce from this accepted item; only those the
          // device allows are added, so an empty set leaves the line as sent.
          String transcodesTo = HttpContentTranscodersList.getAcceptLineFor(new MediaType(item));
          if(transcodesTo != null)
          {
            StringTokenizer tokenizer2 = new StringTokenizer(transcodesTo, ",");
            {
              while(tokenizer2.hasMoreTokens())
              {
                String item2 = tokenizer2.nextToken().trim();
                
                if(shouldTranscode(item2))
                {
                  acceptList.add(item2);
                }
              }
            }
          }
        }
        
        accept.setValue(acceptList.toString());
        
       }
     }
  }

  void transcodeContent(HttpResponse response, String acceptLine, URL url, String deviceId, int connectionId) throws IOException
  {
    // Read on every call, so a changed property applies to the next response.
    boolean logging = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.logging", false);
    
    String contentType = null;
    
    HttpHeader ct = response.getHeader("Content-Type");
    if (ct != null)
    {
      contentType = ct.getValue();
    }
    
    byte[] content = response.getContent();
    
    // WMLScript types share the WML prefix and are excluded; a WML type whose body fails the WML
    // check is treated as missing and sniffed below.
    if ((contentType != null) && 
        contentType.toLowerCase().startsWith("text/vnd.wap.wml") &&
        !contentType.toLowerCase().startsWith("text/vnd.wap.wmlscript"))
    {
      if(!ContentTypeInterpreter.checkWMLContentType(content))
      {
        contentType = null;
      }
    }
    
    if (contentType == null)
    {
      contentType = ContentTypeInterpreter.interpretContentType(content);
      // The sniffed type is written back so the device sees the type the choice was made on.
      response.setHeader(new HttpHeader("Content-Type", contentType));
    }
 
    MediaType ctMT = new MediaType(contentType);
    
    MediaTypesOrderedList acceptList = new MediaTypesOrderedList();
    acceptList.add(acceptLine);
    
    String transcoderName = null;
    // Walk the accepted types in order until one equals the content type
    // or a transcoder from the content type to it is found
    //
    if (transcoderName == null)
    {
      // Walks accepted types in list order: an equal media range (ignoring case) stops with no
      // transcoder and the content passes unchanged; otherwise the first type with a transcoder
      // from the content type for this device wins.
      for (Iterator iter = acceptList.getOrderedList().iterator(); iter.hasNext();)
      {
        MediaType type = (MediaType)iter.next();
        String bbType = ctMT.getMediaRange().toString();
        String chooserType = type.getMediaRange().toString();
        if (bbType.equalsIgnoreCase(chooserType))
        {
          break;
        }
        transcoderName = HttpContentTranscodersList.getContentTranscoder(deviceId, bbType, chooserType);
        if(transcoderName != null)
        {
          break;
        }
      }
      if ((transcoderName == null) && (acceptList.getMatchMediaTypeFor(ctMT) != null))
      {
      }
    }
    if (transcoderName == null)
    {
      if (acceptList.getMatchMediaTypeFor(ctMT) == null)
      {
        int statusCode = response.getStatusAsInt();
        // Statuses 301 to 505 keep their status but lose type, length and body; any other, e.g.
        // 200, becomes a 406 plain-text reply naming the content type.
        if (statusCode < 301 || statusCode > 505)
        {
          StringBuffer message = new StringBuffer();
          message.append(statusCode).append(": " + LogHelper.getResource("ACCEPT_CONTENT") + " [").append(ctMT).append(']');
          mapErrorResponse(response, 406, message.toString());
        }
        else
        {
          if (response.hasHeader("Content-Type"))
          {
            response.removeHeader("Content-Type");
          }
          if (response.hasHeader("Content-Length"))
          {
            response.removeHeader("Content-Length");
          }
          response.setContent(null);
        }
      }      
    }
    if (transcoderName != null)
    {
      HttpContentTranscoder trans = HttpContentTranscodersList.create(transcoderName);

      // A transcoder name that cannot be created turns the response into a 500 error.
      if (trans == null)
      {
        StringBuffer message = new StringBuffer();
        message.append("Transcoder[").append(transcoderName).append("] " + LogHelper.getResource("CANNOT_LOAD") + " [").append(ctMT).append(']');
        mapErrorResponse(response, 500, message.toString());
      }
      else
      {
        trans.setURL(url);
        trans.setDeviceRequest(request);
   
        // Set before transcodeServer so the transcoder finds the device id on the request.
        request.setHeader(new HttpHeader("x-rim-deviceid", deviceId));
        
        try
        {
        	
        	// If transcodeServer throws, only the started event has been logged.
        	if(logging)
          {
          	//log the beginning of the transcode event
         	PaneLogAttribute paneLog = new PaneLogAttribute();
           	paneLog.append(HttpHandlerLogConstants.Attribute_TRANSCODER, transcoderName);
           	paneLog.append(HttpHandlerLogConstants.Attribute_EVENT, HttpHandlerLogConstants.Value_Started);
           	paneLog.append(HttpHandlerLogConstants.Attribute_DEVICEPIN, deviceId);
           	paneLog.append(HttpHandlerLogConstants.Attribute_CONNECTIONID, connectionId);
           	HttpHandlerLogger.log(LogService.LEVEL_DEBUG, paneLog);
        	
            trans.transcodeServer(request, response);
            
            //log the end of a successful transcode event
            paneLog.reset();
           	paneLog.append(HttpHandlerLogConstants.Attribute_TRANSCODER, transcoderName);
           	paneLog.append(HttpHandlerLogConstants.Attribute_EVENT, HttpHandlerLogConstants.Value_Stopped);
           	paneLog.append(HttpHandlerLogConstants.Attribute_DEVICEPIN, deviceId);
           	paneLog.append(HttpHandlerLogConstants.Attribute_CONNECTIONID, connectionId);
           	HttpHandlerLogger.log(LogService.LEVEL_DEBUG, paneLog);
          }
          else
          {
        	  trans.transcodeServer(request, response);
          }
        }
        catch (Throwable e)
        {
          int transcode_status = response.getStatusAsInt();
          // After a failure, a status from 301 to 499 gets an empty body; any other status keeps
          // whatever the transcoder left.
          if (transcode_status < 301 || transcode_status >= 500)
          {
            // do nothing
          }
          else
          {
            response.setContentLength(0);
            response.setContent(null);
          }
        
        }
      }
    }
  }
  private static void mapErrorResponse(HttpResponse response, int statusCode, String content)
  {
    // Clears the old response first; the body uses the platform default charset and Content-Length
    // is its byte count.
    response.resetState();
    response.setVersion("HTTP/1.0");
    response.setStatus(statusCode);

    response.setContentType("text/plain");

    if (content != null)
    {
      byte[] buf = content.getBytes();
      response.setContentLength(buf.length);
      response.setContent(buf);
    }
    else
    {
      response.setContentLength(0);
      response.setContent(null);
    }
  }
}
