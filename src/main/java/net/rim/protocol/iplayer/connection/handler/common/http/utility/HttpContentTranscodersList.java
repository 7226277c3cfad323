package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePattern;
import net.rim.protocol.http.content.transcoder.configuration.MappingPriority;
import net.rim.protocol.http.content.transcoder.configuration.Transcoder;
import net.rim.protocol.http.content.transcoder.configuration.Transcoders;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.service.log.LogService;

/**
 * Static registry built from the XML transcoder configuration. All three maps are replaced as a
 * whole on every init, so a reload discards the previous configuration even when the new file
 * fails to load.
 */
public class HttpContentTranscodersList
{
  /* Map of String to String
   * key is an output MIME type of the transcoders
   * value is the accept line listing the input MIME types that can be
   * transcoded to that output MIME type
   */
  private static Map acceptLines;
  
  // Map of String (key) to List (value)
  // key is transcoder profile String formatted as follows:
  // a) when only from-to mime types are defined:
  // <from-mime-type>-><to-mime-type> e.g. "text/vnd.wap.wml->text/html"
  // b) when only from mime-type is defined and to any mime-type:
  // <from-mime-type>->*/*
  // List contains TranscoderDescriptor objects per key, the TDs
  // are priority sorted per key
  private static Map transcodersByKey;
  
  /* Map of String to TranscoderDescriptor
   * key is transcoder name (class name of transcoder)
   */
  private static Map transcodersByName;

  private static final String defaultConfigFileName = "config/httpcontenttranscoderslist.xml";

  private static JAXBContext jaxbContext = null;

  private static javax.xml.validation.Schema schema = null;
  
  /**
   * Order matters: init needs jaxbContext and schema. If the context cannot be created,
   * jaxbContext stays null, init fails inside its catch-all, and the maps stay empty instead of
   * the class failing to load.
   */
  static
  {
    try {
      jaxbContext = javax.xml.bind.JAXBContext.newInstance( net.rim.protocol.http.content.transcoder.configuration.Transcoders.class );

      javax.xml.validation.SchemaFactory sf = javax.xml.validation.SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI);
      // Looked up on the system class loader. When the resource is absent, schema stays null and
      // configuration files are read without validation.
      java.io.InputStream xsd = ClassLoader.getSystemClassLoader().getResourceAsStream("www.blackberry.net/transcoder.xsd");
      if (xsd != null) {
        schema = sf.newSchema(new javax.xml.transform.stream.StreamSource(xsd));
      }
    } catch (Exception e) {
      LogHelper.log(LogService.LEVEL_ERROR, e.getClass().getName());
    }

    init(defaultConfigFileName);
  }
  
  private HttpContentTranscodersList()
  {
    //prevent any objects initiations
    super();
  }
  
  /**
   * 
   * @param transcoderName
   *            name of transcoder
   * @return new instance of specified transcoder
   */
  public final static synchronized HttpContentTranscoder create(String transcoderName)
  {
    // Synchronized on the class like init, so an instance is never created while the maps are
    // being rebuilt. init itself calls this while holding the lock.
    HttpContentTranscoder output = null;
    TranscoderDescriptor td = (TranscoderDescriptor) transcodersByName.get(transcoderName);
    if (td != null)
    {
      try
      {
        Class tc = td.getTranscoderClass();
        // Needs a public no-argument constructor. Any failure, including a class that is not an
        // HttpContentTranscoder, is caught below and yields null.
        output = (HttpContentTranscoder) tc.newInstance();
      }
      catch (Exception e)
      {
        LogHelper.log(LogService.LEVEL_WARN, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + transcoderName + "]");
        output = null;
      }
    }
    else
    {
      LogHelper.log(LogService.LEVEL_WARN, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + transcoderName + "]");
    }
    return output;
  }

  /**
   * @param mime_type
   *            output MIME type
   * @return the accept line of input MIME types for the given output MIME type, or null
   */
  public static String getAcceptLineFor(String mime_type)
  {
    // Exact-case lookup keyed by the output MIME type string; unknown types give null.
    return (String) acceptLines.get(mime_type);
  }
  
  /**
   *   Returns the name of the transcoder that can handle the given profile.
   * 
   * @param requestedMimetype
   *            user requested MIME type that the transcoder should support
   * @param contentMimeType
   *            content MIME type that the transcoder should support
   * @return the name of the transcoder that can handle the given profile.
   */
  public static String getContentTranscoder(String requestedMimetype, String contentMimeType)
  {
    //return the transcoder corresponding to the key created
    return getContentTranscoderWithKey(requestedMimetype, contentMimeType + "->*/*");
  }
  
  /**
   *   Returns the name of the transcoder that can handle the given profile.
   * 
   * @param requestedMimetype
   *            user requested MIME type that the transcoder should support
   * @param contentMimeType
   *            content MIME type that the transcoder should support
   * @param transcoderMimeType
   *            transcoder MIME type that the transcoder should support
   * @return the name of the transcoder that can handle the given profile.
   */
  public static String getContentTranscoder(String requestedMimetype, String contentMimeType, String transcoderMimeType) 
  {
	  // now create the key - which is the input MIME type followed by the output MIME type
      // separated by an arrow
      StringBuilder key = new StringBuilder();
      // The key must match the format built in init, e.g. "text/vnd.wap.wml->text/html". A null
      // content type becomes "null->..." and matches nothing.
      key.append(contentMimeType).append("->").append(transcoderMimeType);
      //return the transcoder corresponding to the key created
      return getContentTranscoderWithKey(requestedMimetype, key.toString());
  }
  
  /**
   *   Returns the name of the transcoder that can handle the given key.
   * 
   * @param requestedMimetype
   *            user requested MIME type that the transcoder should support
   * @param key
   *            from-to MIME type key
   * @return the name of the transcoder that can handle the given profile.
   */
  private static String getContentTranscoderWithKey(String requestedMimetype, String key) 
  {
      // now lets find the transcoders list that needs to be searched for this from-to pair
      List tdescList = (List) transcodersByKey.get(key);
      // No transcoder registered for the pair gives null.
      if (tdescList != null) {
        // iterate over list of TranscoderDescriptors till one is found that can handle 
        // the indicated profile, if one is not found null is returned
        Iterator it = tdescList.iterator();
        // The first descriptor in list order whose canHandle accepts the requested type wins. That
        // order is fixed by the sort at the end of init.
        while (it.hasNext()) {
          TranscoderDescriptor td = (TranscoderDescriptor) it.next();
          if (td.canHandle(requestedMimetype)) {
            return td.getClassName();
          }
        }
      }
      return null;
  }
  
  /**
   * Reads the configuration from the configuration file. Populates the list of transcoders.
   * Initializes priority list of transcoders.
   * @param fullPathFileNameToLoad
   */
  public static void setConfigFileName(String fullPathFileNameToLoad)
  {
    // Public reload. It replaces everything loaded before, including the default file read by the
    // static initializer.
    init(fullPathFileNameToLoad);
  }
  
  /**
   * Reads the configuration from the configuration file. Populates the list of transcoders.
   * Initializes priority list of transcoders.
   * @param fullPathFileNameToLoad
   */
  private synchronized static void init(String fullPathFileNameToLoad)
  {
    // Emptied before parsing, so a missing or invalid file leaves no transcoders registered rather
    // than the old ones.
    acceptLines = new HashMap();
    transcodersByKey = new HashMap();
    transcodersByName = new HashMap();

    Transcoders transcoders = null;

    try {
      Unmarshaller u = jaxbContext.createUnmarshaller();
      // A null schema turns validation off.
      u.setSchema(schema);

      transcoders = (Transcoders) u.unmarshal( new java.io.File(fullPathFileNameToLoad) );

      // Position reflects file order, starting at 1 for the first transcoder.
      int priority = 1;
      // A score equal to zero excludes a MIME pair. compareTo is used rather than equals so that 0
      // and 0.0 both count as zero.
      BigDecimal zero = new BigDecimal(0);
      for(Transcoder transcoder : transcoders.getTranscoder()) {
        String tclass = transcoder.getTranscoderClass();
        // The configured class name is both the key in transcodersByName and the name later passed
        // to create.
        TranscoderDescriptor td = new TranscoderDescriptor(transcoder.getTranscoderClass());
        DeviceProfilePattern pattern = transcoder.getDeviceProfilePattern();
        if(pattern != null) {
          td.setProfilePattern(pattern.getAccept(), true);
          td.setProfilePattern(pattern.getReject(), false);
        }
        
        // set the next transcoder class
        td.setContentType(transcoder.getNextTranscoderClass());
          
        // we set a simple priority to each transcoder as listed in the configuration file
        td.setPosition(priority++);
        // Each mapping records a score under "input->output", e.g. "text/vnd.wap.wml->text/html".
        // These scores alone decide below whether a pair the transcoder reports is registered.
        for(MappingPriority mp : transcoder.getMappingPriority()) {
          
          // input and output MIME types of this mapping
          String lineKey = mp.getInput().trim();
          String lineValue = mp.getOutput().trim();
          String mimeFrom = lineKey;
          String mimeTo = lineValue;
          
          // now create the key - which is the input MIME type followed by the output MIME type
          // separated by an arrow
          StringBuffer lineKeyBuffer = new StringBuffer();
          lineKeyBuffer.append(mimeFrom).append("->").append(mimeTo);
          lineKey = lineKeyBuffer.toString();
          // add this key and its priority to the score list of the descriptor
          td.putScore(lineKey, mp.getPriority());
          
        }
        
        // initially set the map from name to td
        transcodersByName.put(tclass, td);
          
        // for each transcoder we now go separately and see from the acceptLine what are the 
        // 'from' mimetypes the transcoder supports. Any transcoder can support more than one 
        // 'from' types
        // first get an instance of this transcoder
        HttpContentTranscoder tr = create(tclass);
          
        // pass the configured init parameter, if any, to the transcoder instance
        if (tr != null) {
            // create finds the descriptor only because it was put in transcodersByName just above.
            // A null instance leaves the name registered but adds no keys and no accept lines.
            String initParam = transcoder.getInitParam();

            if(initParam != null) {
                // Applied before getMapOfOutputToAcceptLine is called below.
                tr.setParameter(initParam);
            }
            // retrieve from the transcoder the mime type it supprts
            HashMap h = tr.getMapOfOutputToAcceptLine();
            Iterator it = h.entrySet().iterator();
            // h maps each output MIME type of the transcoder to the accept line
            // of the input MIME types it can transcode to that output
            while(it.hasNext()) 
            {
              Map.Entry entry = (Map.Entry) it.next();
              String outputmimetype = (String) entry.getKey();
              String acceptLine = (String) entry.getValue();
              String tokens[] = acceptLine.split(",");
              for( int i=0; i<tokens.length; i++)
              {
                String mimeFrom = tokens[i].trim();
  
                // now create the key - which is the input MIME type followed by any
                // output MIME type separated by an arrow
                StringBuffer lineKeyBuffer = new StringBuffer();
                lineKeyBuffer.append(mimeFrom).append("->").append("*").append("/").append("*");
                String tempListKey = lineKeyBuffer.toString();
                //clear the key
                lineKeyBuffer.setLength(0);
                
                BigDecimal tempScore = td.getScore(tempListKey);
                if (tempScore == null || tempScore.compareTo(zero)!=0)
                {
                  List tempTdescList = (List) transcodersByKey.get(tempListKey);
                  if (tempTdescList==null)
                  {
                    tempTdescList = new ArrayList();
                    transcodersByKey.put(tempListKey, tempTdescList);
                  }
  
                  // Several outputs can share an input, so without this check the same descriptor
                  // would be added to this list more than once.
                  if (!tempTdescList.contains(td))
                  {
                    tempTdescList.add(td);
                  }

                  // now create the key - which is the input MIME type followed by the
                  // output MIME type separated by an arrow
                  lineKeyBuffer.append(mimeFrom).append("->").append(outputmimetype);
                  // The buffer was cleared after the wildcard key was built, so this holds only
                  // "in->out".
                  String tempdeviceTranscoderListKey = lineKeyBuffer.toString();
                  tempScore = td.getScore(tempdeviceTranscoderListKey);
                  if (tempScore == null || tempScore.compareTo(zero)!=0)
                  {
                    // Logged once per registered specific pair.
                    LogHelper.log(LogHelper.getResource("EV_TRANSCODER") + " [" + tclass + "] " + tempdeviceTranscoderListKey);
                    // get the td list for this from-to pair
                    tempTdescList = (List) transcodersByKey.get(tempdeviceTranscoderListKey);

                    // if none exists 
                    if (tempTdescList == null)
                    {
                      // create a new empty td list and add a reference to this map
                      tempTdescList = new ArrayList();
                      transcodersByKey.put(tempdeviceTranscoderListKey, tempTdescList);
                    }

                    // make sure no duplicates
                    if (!tempTdescList.contains(td))
                    {
                      tempTdescList.add(td);
                    }
                  }
                }
              }
              // populate the acceptLines map
              if(acceptLines.containsKey(outputmimetype)) {
                  // Appends each input type not already in the stored line, joined with ", ".
                  // Example: stored "a/x" merged with "a/x, b/y" gives "a/x, b/y".
                  String tempAL = (String) h.get(outputmimetype);
                  tempAL = tempAL.trim();
                  String oldAL = (String) acceptLines.get(outputmimetype);
                  StringTokenizer stk = new StringTokenizer(tempAL, ",");
                  // add the mime types we want for the accept line i.e transcoder will convert
                  // from a,b,c to d making sure that it is not duplicated in the current line
                  while (stk.hasMoreTokens()) {
                      String mime = stk.nextToken().trim();
                      if (oldAL.indexOf(mime) == -1) oldAL = oldAL + ", " + mime;
                  }
                  acceptLines.put(outputmimetype, oldAL);
              } else {
                  // put all the mime types this transcoder will convert from to a (i.e a,b,c)
                  acceptLines.put(outputmimetype, (String) h.get(outputmimetype));
              }
            }
          }
      }
    } catch (JAXBException e) {
      Throwable inner = e.getLinkedException();
      // A missing file is logged at level 2 with its message; other load failures are logged at
      // level 1.
      if(inner instanceof java.io.FileNotFoundException) {
        LogHelper.log(LogService.LEVEL_WARN, inner.getMessage());
      } else if(inner instanceof org.xml.sax.SAXParseException) {
        org.xml.sax.SAXParseException spe = (org.xml.sax.SAXParseException) inner;
        StringBuilder s = new StringBuilder();
        s.append("Location: line ").append(spe.getLineNumber()).append(" column ").append(spe.getColumnNumber());
        s.append(" of ").append(spe.getSystemId()).append(", message: ").append(spe.getMessage());
        LogHelper.log(LogService.LEVEL_ERROR, s.toString());
      } else {
        LogHelper.log(LogService.LEVEL_ERROR, (inner != null ? inner : e).getClass().getName());
      }
    } catch (Throwable t) {
      // Catching every Throwable keeps the static initializer from failing. The maps keep whatever
      // was added before the failure.
      LogHelper.log(LogService.LEVEL_ERROR, t.getClass().getName());
    }

    // sort according to custom comparator TranscoderComparator for each list of TDs and for each from-to pair
    Iterator it = transcodersByKey.entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry entry = (Map.Entry) it.next();
      List tempTdescList = (List) entry.getValue();
      if (tempTdescList.size() > 1)
      {
        Collections.sort(tempTdescList, new TranscoderComparator((String) entry.getKey()));
      }
    }
  }

  /**
   * 
   * @param inmt
   *            output media type
   * @return the accept line of input MIME types for the given media type, or null
   */
  public static String getAcceptLineFor(MediaType inmt)
  {
    // toString includes q and parameters. "text/html;q=0.5" is therefore looked up as is and does
    // not match an entry stored under "text/html".
    return getAcceptLineFor(inmt.toString());
  }

  /**
   * 
   * @param transcoderClassName
   * @return the next transcoder configured for the given transcoder, or null
   */
  public static String getNextTranscoder(String transcoderClassName)
  {
    String output = null;
    // A null or unknown class name gives null.
    if(transcoderClassName != null)
    {
      TranscoderDescriptor td = (TranscoderDescriptor)transcodersByName.get(transcoderClassName);
      if(td!= null)
          output = td.getContentType();
    }
    
    return output;
  }

  /**
   * 
   * @param transcoderClassName
   * @param mimePair
   *            from-to MIME type key
   * @return the priority of the given transcoder for the MIME type pair, or null
   */
  public static BigDecimal getPriority(String transcoderClassName, String mimePair)
  {
    BigDecimal output = null;
    // Null when the class is unknown or has no score for the pair.
    if(transcoderClassName != null)
    {
      TranscoderDescriptor td = (TranscoderDescriptor)transcodersByName.get(transcoderClassName);
      if(td!= null)
          output = td.getScore(mimePair);
    }
    
    return output;
  }

}
