package net.rim.protocol.im.service.cwa;

import com.microsoft.schemas._2006._09.rtc.cwa.CwaContainerMember;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContainerMemberType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaMessageType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequests;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUpdateContainerRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUriListRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUriListType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUriRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaVoIPTerminateType;
import com.microsoft.schemas._2006._09.rtc.cwa.ObjectFactory;
import com.microsoft.schemas._2006._09.rtc.cwa.VoIPTerminateActionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.f.CwaException;
import net.rim.protocol.im.service.ServiceSession;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CwaucSessionLogin extends ServiceSession implements Runnable, EventListener {

  SessionStore sessionStore;

  /** Marshaller */
  private Marshaller marshaller;
  /**
   * Factory for the CWA request objects
   */

  private final ObjectFactory objectFactory;

  private BigInteger sid;

  /**
   * Object reference that is used as a lock to synchronize calls to MonitorService to report
   * success/failure during {@link CwaucSessionLogin#reportToMonitoring} method.
   */
  private static Object lock;
  /**
   * These flags are static and shared by every session. They are written only while holding lock.
   */
  private static boolean staticInitDone;
  private static boolean failureReported;

  /**
   * Builds a conference request that sends an IM.
   *
   * @param buddyId the conference id
   * @param imData The data from incoming IM request
   * @return conference request
   */
  private CwaRequests.Conference buildSendMessageRequest(String buddyId, String imData)
  {
    CwaRequests.Conference conference = objectFactory.createCwaRequestsConference();
    Long convoId = convertStringToLong(buddyId);
    conference.setConfId(convoId);
    // The new rid is recorded against the contact id found for buddyId. buddyId must be a numeric
    // conference id, or convertStringToLong throws CwaException.
    String rid = nextRidStr();
    conference.setRid(String.valueOf(rid));
    // store Rid in contact store
    String contactId = sessionStore.getIdByAddress(buddyId);
    sessionStore.setContactAddress(contactId, rid);
    CwaMessageType message = objectFactory.createCwaMessageType();
    message.setFormat("X-MMS-IM-FORMAT:FN=Arial;EF=;CO=0;CS=0;PF=22");

    message.setContent(imData);
    conference.setSendMessage(message);
    return conference;

  }

  /**
   * Builds the updateContainer request that moves a buddy into a container
   *
   * @param buddyId id of buddy to update
   * @param groupId id of group containing buddy
   * @return updateContainer request
   */
  private CwaUpdateContainerRequestType buildUpdateContainerRequest(String buddyId, Integer groupId) {
    CwaUpdateContainerRequestType updateContainer =
        objectFactory.createCwaUpdateContainerRequestType();

    CwaContainerMemberType addMember = objectFactory.createCwaContainerMemberType();
    addMember.setType(CwaContainerMember.URI);
    addMember.setValue("sip:" + buddyId);

    // groupId is compared here with CWA container ids, so callers pass it in CWA numbering, unlike
    // buildUpdateContainerRemoveRequest, which maps it first.
    Contact2 contact = sessionStore.findGroupEntry(buddyId);
    if (contact == null) {
      // unknown contact: add it to "Other Contacts" and remove it from the other containers
      onAddContactRequest(buddyId, CwaConstants.OTHER_CONTACTS_GROUP_ID, "Other Contacts", null, 0,
          buddyId, null);
      // For an unknown contact, a delete is queued for every listed container except the target.
      // With a null groupId all five get one. All deletes come before the add in the container
      // list.
      for (int i : new int[]{400, 300, 200, 100, CwaConstants.ACCESS_LEVEL_BLOCKED}) {
        if ((groupId == null) || (!groupId.equals(Integer.valueOf(i)))) {
          // do presence level change at the cwa server
          CwaUpdateContainerRequestType.Container container =
              objectFactory.createCwaUpdateContainerRequestTypeContainer();
          container.setId(i);
          container.getAddMembersAndDeleteMembers().add(
              objectFactory.createCwaUpdateContainerRequestTypeContainerDeleteMember(addMember));
          updateContainer.getContainers().add(container);
        }
      }
    } else if ((groupId == null)
        || (!groupId.equals(getCwaPresenceAccessLevel(contact.getAccessLevel())))) {
      // do presence level change at the cwa server
      CwaUpdateContainerRequestType.Container container =
          objectFactory.createCwaUpdateContainerRequestTypeContainer();
      // A known contact is deleted only from the container for its current level, and only when
      // that differs from the target.
      container.setId(getCwaPresenceAccessLevel(contact.getAccessLevel()));
      container.getAddMembersAndDeleteMembers().add(
          objectFactory.createCwaUpdateContainerRequestTypeContainerDeleteMember(addMember));
      updateContainer.getContainers().add(container);
    }

    CwaUpdateContainerRequestType.Container container =
        objectFactory.createCwaUpdateContainerRequestTypeContainer();
    // A null groupId leaves the add container without an id.
    container.setId(groupId);
    container.getAddMembersAndDeleteMembers().add(
        objectFactory.createCwaUpdateContainerRequestTypeContainerAddMember(addMember));
    updateContainer.getContainers().add(container);

    updateContainer.setRid(nextRidStr());

    return updateContainer;
  }

  /**
   * Builds the updateContainer request that removes a buddy from a container
   *
   * @param buddyId id of buddy to update
   * @param groupId id of group containing buddy
   * @return updateContainer request
   */
  private CwaUpdateContainerRequestType buildUpdateContainerRemoveRequest(String buddyId,
      Integer groupId) {
    CwaUpdateContainerRequestType updateContainer =
        objectFactory.createCwaUpdateContainerRequestType();

    CwaContainerMemberType addMember = objectFactory.createCwaContainerMemberType();
    addMember.setType(CwaContainerMember.URI);
    addMember.setValue("sip:" + buddyId);

    CwaUpdateContainerRequestType.Container container =
        objectFactory.createCwaUpdateContainerRequestTypeContainer();
    // Here groupId is in the other numbering: 1 becomes ACCESS_LEVEL_BLOCKED, and other values
    // pass through.
    container.setId(getCwaPresenceAccessLevel(groupId));
    container.getAddMembersAndDeleteMembers().add(
        objectFactory.createCwaUpdateContainerRequestTypeContainerDeleteMember(addMember));
    updateContainer.getContainers().add(container);

    updateContainer.setRid(nextRidStr());

    return updateContainer;
  }

  private CwaUriRequestType buildAcknowledgeSubscriberRequest(String buddyId) {
    CwaUriRequestType request = objectFactory.createCwaUriRequestType();
    request.setUri(buddyId);
    request.setRid(nextRidStr());
    return request;
  }

  /**
   * Builds request to subscribe presence for specified buddies.
   *
   * @param buddyId ids of buddies whose presence to subscribe to
   * @return uri list request
   */
  private CwaUriListRequestType buildSubscribePresenceRequest(List buddyId) {
    CwaUriListRequestType request = objectFactory.createCwaUriListRequestType();
    CwaUriListType uriList = new CwaUriListType();
    uriList.getUris().addAll(buddyId);
    request.setUris(uriList);
    request.setRid(nextRidStr());
    return request;
  }

  private CwaUriListRequestType buildSubscribePresenceRequest(String buddyId) {
    List buddyIds = new ArrayList();
    buddyIds.add(buddyId);
    return buildSubscribePresenceRequest(buddyIds);
  }

  /**
   * Builds request to query presence of a buddy.
   *
   * @param buddyId id of buddy whose presence to query
   * @return uri list request
   */
  private CwaUriListRequestType buildQueryPresenceRequest(String buddyId) {
    // This builds the same URI-list body as a subscribe request, with its own rid.
    List buddyIds = new ArrayList();
    buddyIds.add(buddyId);
    return buildSubscribePresenceRequest(buddyIds);
  }

  /**
   * Builds request to unsubscribe presence of specified buddy(s)
   *
   * @param buddyId ids of buddies
   * @return uri list request
   */
  private CwaUriListRequestType buildUnSubscribePresenceRequest(List buddyId) {
    // This body is built exactly like a subscribe request.
    return buildSubscribePresenceRequest(buddyId);
  }

  private CwaUriListRequestType buildUnSubscribePresenceRequest(String buddyId) {
    return buildSubscribePresenceRequest(buddyId);
  }

  /**
   * Builds request to publish self-presence
   */
  private String buildBasicPublishSelfPresenceRequest(int presence, String note, String customMes)
      throws CwaException {
    String req =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<cwaRequests xmlns=\"http://schemas.microsoft.com/2006/09/rtc/cwa\" sid=\"@@sid\">\n"
            + "  <publishSelfPresence rid=\"@@rid\">\n";
    // Presence 13 publishes the state category with expires="0" and no state body, so availability
    // and customMes are not sent for it.
    if (presence == 13) {
      req +=
          "    <cwaCategory name=\"state\" instanceMask=\"536870912\" expires=\"0\"/>\n";
    } else {
      req +=
          "    <cwaCategory instanceMask=\"536870912\" name=\"state\">\n"
              + "      <state xmlns=\"http://schemas.microsoft.com/2006/09/sip/state\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" manual=\"true\" xsi:type=\"userState\">\n"
              + "        <availability>@@availability</availability>\n";
      // A null customMes leaves out the activity element. Otherwise the text is escaped and
      // inlined before the placeholders are replaced.
      if (customMes != null) {
        req += "        <activity>\n";
        req += "          <custom LCID=\"1033\">" + escapeXml(customMes) + "</custom>\n";
        req += "        </activity>\n";
      }
      req +=
          "      </state>\n"
              + "    </cwaCategory>\n";
    }
    req +=
        "    <cwaCategory name=\"note\" instanceMask=\"0\">\n"
            + "      <note xmlns=\"http://schemas.microsoft.com/2006/09/sip/note\">\n"
            + "        <body type=\"personal\">@@note</body>\n"
            + "      </note>\n"
            + "    </cwaCategory>\n"
            + "  </publishSelfPresence>\n"
            + "</cwaRequests>";

    // replaceFirst gives $ and \ a special meaning in the replacement. sid, rid and availability
    // are numeric text, while the note goes through Matcher.quoteReplacement so user text is
    // inserted literally. The note is substituted last so that placeholder-like text in it is not
    // touched by the earlier replacements. note must not be null.
    req = req.replaceFirst("@@sid", String.valueOf(sid));
    req = req.replaceFirst("@@rid", nextRidStr());
    req = req.replaceFirst("@@availability", String.valueOf(PresenceMapper.getStatusDuration(presence)));
    req = req.replaceFirst("@@note", Matcher.quoteReplacement(escapeXml(note)));
    return utf8Encode(req);
  }

  private static String escapeXml(String text) {
    if (text == null) {
      return null;
    }
    // Null stays null. All five predefined XML entities are escaped, so the result fits both
    // element content and attribute values.
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private String utf8Encode(String req) throws CwaException {
    try {
      // The round trip through UTF-8 leaves well-formed text unchanged, and unpaired surrogates
      // come out as '?'. A failure surfaces as a CwaException that carries only the original
      // message.
      return new String(req.getBytes("UTF-8"), "UTF-8");
    } catch (Exception e) {
      throw new CwaException(e.getMessage());
    }
  }


  /**
   * Builds request to publish the machine state availability
   */
  private String buildMachineStatePublishSelfPresenceRequest(long availability) throws CwaException {
    String req = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
        + "<cwaRequests xmlns=\"http://schemas.microsoft.com/2006/09/rtc/cwa\" sid=\"@@sid\">\n"
        + "  <publishSelfPresence rid=\"@@rid\">\n"
        + "    <cwaCategory instanceMask=\"805306368\" name=\"state\">\n"
        + "      <state xmlns=\"http://schemas.microsoft.com/2006/09/sip/state\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" manual=\"false\" xsi:type=\"machineState\">\n"
        + "        <availability>@@availability</availability>\n"
        + "      </state>\n"
        + "    </cwaCategory>\n"
        + "  </publishSelfPresence>\n"
        + "</cwaRequests>";
    req = req.replaceFirst("@@sid", String.valueOf(sid));
    req = req.replaceFirst("@@rid", nextRidStr());
    req = req.replaceFirst("@@availability", String.valueOf(availability));
    return utf8Encode(req);
  }

  /**
   * Builds request to publish location
   */
  private String buildLocationPublishSelfPresenceRequest(String location) throws CwaException {
    String req = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
        + "<cwaRequests xmlns=\"http://schemas.microsoft.com/2006/09/rtc/cwa\" sid=\"@@sid\">\n"
        + "  <publishSelfPresence rid=\"@@rid\">\n"
        + "    <cwaCategory instanceMask=\"897597802\" name=\"state\">\n"
        + "      <state xmlns=\"http://schemas.microsoft.com/2006/09/sip/state\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" manual=\"true\" xsi:type=\"machineState\">\n"
        + "        <endpointLocation>@@location</endpointLocation>\n"
        + "        <availability>@@availability</availability>\n"
        + "      </state>\n"
        + "    </cwaCategory>\n"
        + "  </publishSelfPresence>\n"
        + "</cwaRequests>";

    req = req.replaceFirst("@@sid", String.valueOf(sid));
    req = req.replaceFirst("@@rid", nextRidStr());
    // "Home" and "Office" are matched ignoring case, an empty string becomes "none", and any other
    // value is escaped and sent as given. location must not be null.
    if ("Home".equalsIgnoreCase(location)) {
      location = "Home_Custom_EndPoint_Location";
    } else if ("Office".equalsIgnoreCase(location)) {
      location = "Work_Custom_Endpoint_Location";
    } else if ("".equalsIgnoreCase(location)) {
      location = "none";
    }
    req = req.replaceFirst("@@location", Matcher.quoteReplacement(escapeXml(location)));
    // The availability is taken from the session's current status code, so publishing a location
    // also republishes the current availability.
    req = req.replaceFirst("@@availability", String.valueOf(PresenceMapper.getStatusDuration(sessionStore.getStatusCode())));
    return utf8Encode(req);
  }

  /**
   * Creates a VoIPTerminate request that answers with "temporarily unavailable".
   *
   * @param convoId the conversation id
   * @return the conference request
   */
  private CwaRequests.Conference buildTerminateVoIPRequest(String convoId) {
    CwaRequests.Conference conference = objectFactory.createCwaRequestsConference();
    Long convoIdLong = convertStringToLong(convoId);
    // A non-numeric convoId throws CwaException before any request is built.
    conference.setConfId(convoIdLong);
    String rid2 = nextRidStr();
    conference.setRid(rid2);

    CwaVoIPTerminateType voIPTerminate = objectFactory.createCwaVoIPTerminateType();
    voIPTerminate.setAction(VoIPTerminateActionType.TEMPORARILYUNAVAILABLE);
    conference.setVoIPTerminate(voIPTerminate);
    return conference;
  }

  @SneakyThrows
  private Long convertStringToLong(String id) {
    Long ret = null;
    try {
      // Long.valueOf(null) also throws NumberFormatException, so null and non-numeric ids both
      // surface as CwaException. @SneakyThrows lets that checked exception escape without being
      // declared.
      ret = Long.valueOf(id);
    } catch (NumberFormatException e) {
      throw new CwaException("NumberFormatException while processing string " + id + ": "
          + e.getMessage());
    }
    return ret;
  }

  @SneakyThrows
  private int convertStringToInt(String id) {
    int ret = 0;
    try {
      // As with convertStringToLong, null and non-numeric text both become a CwaException.
      ret = Integer.parseInt(id);
    } catch (NumberFormatException e) {
      throw new CwaException("NumberFormatException while processing string " + id + ": "
          + e.getMessage());
    }
    return ret;
  }

  /**
   * Maps level 1 to ACCESS_LEVEL_BLOCKED. Null and all other levels are returned unchanged. This
   * is the inverse of getBbimPresenceAccessLevel.
   */
  private Integer getCwaPresenceAccessLevel(Integer accessLevel) {
    if (accessLevel == null) {
      return null;
    } else if (accessLevel.compareTo(Integer.valueOf(1)) == 0) {
      return CwaConstants.ACCESS_LEVEL_BLOCKED;
    } else {
      return accessLevel;
    }
  }

  /**
   * Maps ACCESS_LEVEL_BLOCKED back to 1. Null and other levels are unchanged.
   */
  private Integer getBbimPresenceAccessLevel(Integer accessLevel) {
    if (accessLevel == null) {
      return null;
    } else if (accessLevel.compareTo(CwaConstants.ACCESS_LEVEL_BLOCKED) == 0) {
      return 1;
    } else {
      return accessLevel;
    }
  }

  /**
   * Log xml message
   *
   * @param message xml message to log
   */
  private void logXmlString(String message) {

    if (Logger2.isLoggingEnabled(100)) {
      try {
        // Any failure while pretty printing falls back to logging the raw message at the same
        // level.
        Document doc = getDocumentFromXmlString(message);
        CodeBook reverseCodeBook = new CodeBook();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        reverseCodeBook.write(doc, baos);
        log(100, "CWA Server -> IM Proxy", baos.toString());
      } catch (Exception e) {
        log(100, "logXmlString() pretty processing failure", e.getMessage());
        log(100, "CWA Server -> IM Proxy", message);
      }
    } else if (Logger2.isLoggingEnabled(4) && Logger2.isVerbose()) {
      // cut out all carriage returns/line feeds to format the message into a single line
      message = message.replace("\n", "").replace("\r", "");
      log(4, "CWA Server -> IM Proxy", message);
    }

  }

  /**
   * Parses the input XML string as a Document
   *
   * @param xmlString the string to parse
   * @return the Document or null if there was a parsing error
   */
  private Document getDocumentFromXmlString(String xmlString) {
    // Any failure yields null, and the error is logged only at level 100.
    Document document = null;

    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // no DTDs, so no external entities get resolved
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder db = dbf.newDocumentBuilder();

      document = db.parse(new ByteArrayInputStream(xmlString.getBytes("UTF-8")));
      document.getDocumentElement().normalize();
    } catch (SAXParseException spe) {
      log(100, "logXmlString() pretty processing failure", "Parsing error"
          + ", line " + spe.getLineNumber() + ", uri " + spe.getSystemId() + ": "
          + spe.getMessage());
    } catch (SAXException sxe) {
      Throwable e = sxe;
      if (sxe.getException() != null) {
        e = sxe.getException();
      }
      Logger2.logStackTraceOfThrowable(100, e);
    } catch (Throwable pce) {
      Logger2.logStackTraceOfThrowable(100, pce);
    }

    return document;
  }

  /**
   * Marshals the request and strips the namespace prefixes from the result.
   */
  @SneakyThrows
  private synchronized byte[] marshalRequest(CwaRequests cwaRequests, boolean pretty) {
    // The marshaller is shared and its formatted-output property is switched per call, so the
    // method is synchronized to keep one caller's setting out of another caller's output.
    ByteArrayOutputStream baos = null;
    if (pretty) {
      marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
    }

    baos = new ByteArrayOutputStream();
    marshaller.marshal(cwaRequests, baos);

    byte[] data = null;
    data = baos.toByteArray();

    baos = new ByteArrayOutputStream();
    boolean found = false;
    for (int i = 0; i < data.length; i++) {
      // Namespace prefixes are stripped byte by byte. 'n','s',':' at i, i+1 and i+3 matches
      // "nsX:", and ':','n','s' matches ":nsX". i += 3 plus the loop step drops four bytes, so
      // "<ns2:cwaRequests xmlns:ns2=" becomes "<cwaRequests xmlns=". Only a one-character suffix
      // after "ns" is handled. The i <= length - 4 guard keeps i + 3 inside the array.
      if ((i <= data.length - 4) && (data[i] == 110) && (data[(i + 1)] == 115)
          && (data[(i + 3)] == 58)) { // nsX:
        i += 3;
        found = true;
      } else if ((i <= data.length - 4) && (data[i] == 58) && (data[(i + 1)] == 110)
          && (data[(i + 2)] == 115)) { // :nsX
        i += 3;
        found = true;
      } else {
        baos.write(data[i]);
      }
    }
    // When no prefix was found, the marshalled bytes are returned as they are.
    if (found) {
      data = baos.toByteArray();
    }

    if (pretty) {
      marshaller.setProperty("jaxb.formatted.output", Boolean.FALSE);
    }

    return data;
  }

  private void reportToMonitoring(OperationResult result, int resultCode, String operation) {

    // report success once, and failure once until the next success
    if ((result == OperationResult.SUCCESS && staticInitDone == false)
        || (result != OperationResult.SUCCESS && failureReported == false)) {

      synchronized (lock) {
        try {
          MonitorService monitoringService =
              (MonitorService) IPProxyServiceApplication.getServiceBroker().acquireService(
                  "Monitor");
          // The flags change only when the monitor is initialized, so an event that could not be
          // reported is tried again on the next call with the same result.
          if (monitoringService.isInitialized()) {
            // report to MS
            StatisticsLogger.logConnectionEvents(ServiceType.CWA_2007, RimPublicProperties.getInstance().getProperty("improxy.host"), result, resultCode,
                operation);

            // remember what has been reported already
            if (result == OperationResult.SUCCESS) {
              staticInitDone = true;
              failureReported = false;
            } else {
              failureReported = true;
              staticInitDone = false;
            }
          }

        } catch (Throwable r) {
          // failures while reporting to the monitoring service are ignored
        }
      }
    }
  }// end reportToMonitoring
}
