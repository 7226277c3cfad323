package net.rim.protocol.im.service.cwa;

import com.microsoft.schemas._2006._09.rtc.cwa.CwaAddGroupRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaComposingState;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContactRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContactType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContainerListEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContainerMember;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContainerMemberType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaDeleteGroupRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaFailureType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaGroupIdType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaGroupType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaInitiateImSessionType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaInitiateSessionRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaLogonRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaMessageType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestAcceptedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestBaseType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestFailedEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestFailedResponseType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestSucceededType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequests;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaResponseBaseType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSearchRecordType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSearchResultsEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSessionSecurityMode;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUpdateGroupRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUriListType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUriRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.ObjectFactory;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.AbstractImSession;

/**
 * Drives one CWA session: it turns server events and responses into updates for the contact store
 * and the client listener, and builds the outgoing CWA requests.
 */
public class CwaucSessionLogin extends AbstractImSession implements Runnable, EventListener {
    ContactList sessionStore;
    private boolean sessionEstablished;
    private long pollWaitMillis = 0;
    private LoginTracker loginTracker;
    private BigInteger sid;
    /**
     * Maps the rid of each initiate-IM request to the session value passed with it, so a later
     * failure event carrying that rid can report the error against that session. The map is
     * wrapped for synchronized access.
     */
    private final Map pendingRids = Collections.synchronizedMap(new HashMap());
    private String signInData;
    private Long lastActivityTime;
    private Integer sameEnterpriseContainerId;
    private Integer defaultContainerId;
    private final ObjectFactory objectFactory;

    public void handleEvent(CwaContainerListEventType cwaContainerListEventType) {
        log(100, "Event Handler", "handleEvent(" + cwaContainerListEventType.getClass().getSimpleName() + "): processing event " + cwaContainerListEventType.getEid() + ", sid=" + this.sid);
        // Each container replaces nothing by itself. Its URI members go to the store without the
        // SIP prefix, and a container that has no URI members still stores an empty list.
        for (CwaContainerListEventType.Container container : (List<CwaContainerListEventType.Container>) (List) cwaContainerListEventType.getContainers()) {
            int id = container.getId();
            List<CwaContainerMemberType> members = container.getMembers();
            ArrayList arrayList = new ArrayList();
            for (CwaContainerMemberType cwaContainerMemberType : members) {
                if (cwaContainerMemberType.getType() == CwaContainerMember.URI) {
                    arrayList.add(removeSip(cwaContainerMemberType.getValue()));
                } else if (cwaContainerMemberType.getType() == CwaContainerMember.SAME_ENTERPRISE) {
                    this.sameEnterpriseContainerId = id;
                } else if (cwaContainerMemberType.getType() == CwaContainerMember.FEDERATED) {
                    this.defaultContainerId = id;
                }
            }
            this.sessionStore.putBuffer(id, arrayList);
        }
        // The session is marked started before the check below. Access levels are pushed only once
        // the session is established or the tracker reports it is bound.
        this.loginTracker.markSessionStarted();
        if (this.sessionEstablished || this.loginTracker.isBound()) {
            updateContactAccessLevels();
            updateNonContactAccessLevels();
        }
    }

    private void updateContactAccessLevels() {
        for (Contact2 contact : (Set<Contact2>) this.sessionStore.getAllMembers()) {
            Integer findSequenceFor = this.sessionStore.findSequenceFor(contact.getContactId());
            // A contact that sits in no container falls back to the default container for its
            // domain type. That default may still be null.
            if (findSequenceFor == null) {
                findSequenceFor = getDefaultPresenceContainerId(contact);
            }
            Integer bbimPresenceAccessLevel = getBbimPresenceAccessLevel(findSequenceFor);
            // The level changes only when a new level exists and differs from the current one, or
            // the current one is null. A null new level never clears an existing one.
            if (contact.getSequence() != null && bbimPresenceAccessLevel != null && contact.getSequence().compareTo(bbimPresenceAccessLevel) != 0
                    || contact.getSequence() == null && bbimPresenceAccessLevel != null) {
                contact.setSequence(bbimPresenceAccessLevel);
                // Access level 1 marks the contact as blocked. Any other level unblocks it.
                contact.setBlocked(contact.getSequence().intValue() == 1);
                // Before the session is established, the new level is stored locally and the
                // client is not notified.
                if (this.sessionEstablished) {
                    this.serverListener.sendContactUpdate(0, null, contact.getContactId(), null, getEtag(getClientGroups()), contact.getState(), contact.getSequence(), null);
                }
            }
        }
    }

    private void updateNonContactAccessLevels() {
        for (String str : (Set<String>) this.sessionStore.getContactIds()) {
            List participants2 = this.sessionStore.getParticipants2(str);
            if (participants2 != null) {
                Iterator it = participants2.iterator();
                while (it.hasNext()) {
                    String str2 = (String) it.next();
                    // Only participants missing from the contact list are reported here, always
                    // with state 0. Listed contacts are handled by updateContactAccessLevels.
                    if (this.sessionStore.findGroupEntry(str2) == null) {
                        this.serverListener.sendContactUpdate(0, null, str2, null, null, 0, getBbimPresenceAccessLevel(this.sessionStore.findSequenceFor(str2)), null);
                    }
                }
            }
        }
    }

    private Integer getDefaultPresenceContainerId(String str) {
        return getDefaultPresenceContainerId(this.sessionStore.findGroupEntry(str));
    }

    /**
     * Returns null for a null contact or for any domain type other than same-enterprise, federated
     * or public cloud.
     */
    private Integer getDefaultPresenceContainerId(Contact2 contact) {
        Integer num = null;
        if (contact != null) {
            if (contact.getAvailabilityType() == ContactDomainType.SAME_ENTERPRISE) {
                num = this.sameEnterpriseContainerId;
            } else if (contact.getAvailabilityType() == ContactDomainType.FEDERATED || contact.getAvailabilityType() == ContactDomainType.PUBLIC_CLOUD) {
                num = this.defaultContainerId;
            }
        }
        return num;
    }

    /**
     * Search results are printed to standard output only. Nothing is stored or forwarded to the
     * client.
     */
    public void handleEvent(CwaSearchResultsEventType cwaSearchResultsEventType) {
        log(100, "Event Handler", "handleEvent(" + cwaSearchResultsEventType.getClass().getSimpleName() + "): processing event " + cwaSearchResultsEventType.getEid() + ", sid=" + this.sid);
        System.out.println("  moreAvailable(more results of the search are to be returned)=" + (cwaSearchResultsEventType.getMoreAvailable() == null ? "not present" : cwaSearchResultsEventType.getMoreAvailable().value()));
        for (CwaSearchRecordType cwaSearchRecordType : (List<CwaSearchRecordType>) (List) cwaSearchResultsEventType.getUsers()) {
            System.out.println("  Processing user search record for " + cwaSearchRecordType.getDisplayName() + ":");
            System.out.println("    company=" + cwaSearchRecordType.getCompany());
            System.out.println("    title=" + cwaSearchRecordType.getTitle());
            System.out.println("    email=" + cwaSearchRecordType.getEmail());
            System.out.println("    uri=" + cwaSearchRecordType.getUri());
            System.out.println("    (work)phone=" + cwaSearchRecordType.getPhone());
            System.out.println("    cell=" + cwaSearchRecordType.getCellPhone());
            System.out.println("    home=" + cwaSearchRecordType.getHomePhone());
            System.out.println("    other=" + cwaSearchRecordType.getOtherPhone());
            System.out.println("    company=" + cwaSearchRecordType.getCompany());
            System.out.println("    city=" + cwaSearchRecordType.getCity());
            System.out.println("    state=" + cwaSearchRecordType.getState());
            System.out.println("    country=" + cwaSearchRecordType.getCountry());
        }
    }

    public void handleEvent(CwaRequestFailedEventType cwaRequestFailedEventType) {
        log(100, "Event Handler", "handleEvent(" + cwaRequestFailedEventType.getClass().getSimpleName() + "): processing event " + cwaRequestFailedEventType.getEid() + ", sid=" + this.sid);
        String rid = cwaRequestFailedEventType.getRid();
        int i = 2;
        CwaFailureType error = cwaRequestFailedEventType.getError();
        // Error code 18201 with SIP 400 and diagnostics starting with "2001" or "4001" is logged
        // at level 4 instead of the usual level 2.
        if (error != null && error.getCode() == 18201L) {
            CwaFailureType.SipResponse sipResponse = error.getSipResponse();
            if (sipResponse != null && sipResponse.getCode() == 400 && sipResponse.getMsDiagnostics() != null
                    && (sipResponse.getMsDiagnostics().startsWith("2001") || sipResponse.getMsDiagnostics().startsWith("4001"))) {
                i = 4;
            }
        }
        StringBuilder sb = new StringBuilder(100);
        sb.append(getFormattedCwaFailureString(cwaRequestFailedEventType.getError()));
        sb.append(", rid = ").append(rid);
        sb.append(", eid = ").append(cwaRequestFailedEventType.getEid());
        log(i, "CWA Server -> IM Proxy failure event", sb.toString());
        // This is null when the rid did not come from an initiate-IM request. Only the 404/408
        // branch checks for null. The 480, 606 and default branches pass the value on as it is.
        String str = (String) this.pendingRids.get(rid);
        if (error != null) {
            if (error.getCode() == 18201L) {
                CwaFailureType.SipResponse sipResponse2 = error.getSipResponse();
                if (sipResponse2 != null) {
                    // SIP 404 or 408 reports error 112 and closes that IM session, but only when
                    // the rid is known.
                    if (sipResponse2.getCode() == 404 || sipResponse2.getCode() == 408) {
                        if (str != null) {
                            this.serverListener.sendError(112, str, null);
                            this.serverListener.sessionClosed(str);
                        }
                    } else if (sipResponse2.getCode() == 480) {
                        this.serverListener.sendError(354, str, null);
                    } else {
                        if (sipResponse2.getCode() == 400) {
                            // For SIP 400, only diagnostics starting with "2049" are logged. Every
                            // other 400 is dropped without telling the client.
                            if (sipResponse2.getMsDiagnostics() == null || sipResponse2.getMsDiagnostics().startsWith("2000") || !sipResponse2.getMsDiagnostics().startsWith("2049")) {
                                return;
                            }
                            log(4, "CWA Server -> IM Proxy failure event", "Incorrect cwaRequest created: duplicate container should not have been specified;error has been ignored");
                            return;
                        }
                        if (sipResponse2.getCode() == 606) {
                            this.serverListener.sendError(125, str, null);
                        } else {
                            log(4, "CWA Server -> IM Proxy failure event", "Error is undiagnosed/unhandled");
                        }
                    }
                }
            } else if (error.getCode() == 18301L) {
                kickout(302);
            } else if (error.getCode() == 18400L) {
                kickout(300);
            } else {
                log(4, "CWA Server -> IM Proxy failure event", "Error is undiagnosed/unhandled");
                this.serverListener.sendError(100, str, null);
            }
        }
    }

    /**
     * Only code 18100 is acted on. After login it means a failed poll and ends the session with
     * 300. If the session is established but the user is not logged in, it is ignored. Before the
     * session is established, it is treated as a login failure: status 304 is reported and
     * resources are released.
     */
    public void handleEvent(CwaFailureType cwaFailureType) {
        log(100, "Event Handler", "handleEvent(" + cwaFailureType.getClass().getSimpleName() + ")" + ", sid=" + this.sid);
        switch ((int) cwaFailureType.getCode()) {
            case 18100:
                if (this.sessionEstablished) {
                    if (this.loggedIn) {
                        log(1, "CWA Server -> IM Proxy failure event", new StringBuilder().append("Poll failed on AsynchDataChannel due to '").append(cwaFailureType.getReason()).append("'. ").append("Probable cause: bad/unknown sid").toString());
                        kickout(300);
                        return;
                    }
                    return;
                }
                log(2, "CWA Server -> IM Proxy failure event", getFormattedCwaFailureString(cwaFailureType));
                this.serverListener.sendLoginStatus(304, null, "", null);
                releaseResource();
                return;
            default:
                return;
        }
    }

    public void handleResponse(CwaResponseBaseType cwaResponseBaseType) {
        log(100, "Response Handler", "handleResponse(" + cwaResponseBaseType.getClass().getSimpleName() + "): processing response " + cwaResponseBaseType.getRid() + ", sid=" + this.sid);
    }

    /**
     * The sid and poll wait are replaced only when the response carries a sid. Otherwise both keep
     * their earlier values.
     */
    public void handleResponse(CwaRequestAcceptedType cwaRequestAcceptedType) {
        Long sid = cwaRequestAcceptedType.getSid();
        log(100, "Response Handler", "handleResponse(" + cwaRequestAcceptedType.getClass().getSimpleName() + "): processing response " + cwaRequestAcceptedType.getRid() + ", sid=" + (sid == null ? this.sid : sid + " (new)"));
        if (sid != null) {
            this.sid = BigInteger.valueOf(cwaRequestAcceptedType.getSid());
            this.pollWaitMillis = cwaRequestAcceptedType.getPollWaitTime();
        }
    }

    public void handleResponse(CwaRequestSucceededType cwaRequestSucceededType) {
        log(100, "Response Handler", "handleResponse(" + cwaRequestSucceededType.getClass().getSimpleName() + "): processing response " + cwaRequestSucceededType.getRid() + ", sid=" + this.sid);
        this.signInData = cwaRequestSucceededType.getSignInData();
        // Sign-in data is kept only if the response URI matches userId, ignoring case. Otherwise
        // it is cleared, so the next initiate-session request carries none.
        if (!cwaRequestSucceededType.getUri().equalsIgnoreCase(this.userId)) {
            this.signInData = null;
        }
    }

    public void handleResponse(CwaRequestFailedResponseType cwaRequestFailedResponseType) {
        // This field holds the eid of the most recent failed response.
        this.lastActivityTime = cwaRequestFailedResponseType.getEid();
        log(100, "Response Handler", "handleResponse(" + cwaRequestFailedResponseType.getClass().getSimpleName() + "): processing response " + cwaRequestFailedResponseType.getRid() + ", sid=" + this.sid + ", eid=" + this.lastActivityTime);
        if (cwaRequestFailedResponseType.getError() == null) {
            log(2, "CWA Server -> IM Proxy failure response", cwaRequestFailedResponseType.getClass().getSimpleName() + ", rid = " + cwaRequestFailedResponseType.getRid());
        } else {
            log(2, "CWA Server -> IM Proxy failure response", getFormattedCwaFailureString(cwaRequestFailedResponseType.getError()) + ", rid = " + cwaRequestFailedResponseType.getRid());
        }
    }

    /**
     * Code 18100 here, as a response to a request, ends the session with 303. The same code
     * arriving as an event uses 300 or 304 instead.
     */
    public void handleResponse(CwaFailureType cwaFailureType) {
        log(100, "Response Handler", "handleResponse(" + cwaFailureType.getClass().getSimpleName() + ")" + ", sid=" + this.sid);
        log(2, "CWA Server -> IM Proxy failure response ", getFormattedCwaFailureString(cwaFailureType));
        switch ((int) cwaFailureType.getCode()) {
            case 18100:
                kickout(303);
                return;
            default:
                return;
        }
    }

    /**
     * Accepts null and says so in the text, so callers can pass getError() directly.
     */
    private String getFormattedCwaFailureString(CwaFailureType cwaFailureType) {
        StringBuilder sb = new StringBuilder();
        if (cwaFailureType == null) {
            sb.append("No CwaFailureType object");
        } else {
            sb.append("code=").append(cwaFailureType.getCode());
            sb.append(", subCode=").append(cwaFailureType.getSubCode());
            sb.append(", detail=").append(cwaFailureType.getDetail());
            sb.append(", reason=").append(cwaFailureType.getReason());
            sb.append(", stackTrace=").append(cwaFailureType.getStackTrace());
            CwaFailureType.SipResponse sipResponse = cwaFailureType.getSipResponse();
            if (sipResponse != null) {
                sb.append(", sipResponseCode=").append(sipResponse.getCode());
                sb.append(", sipResponseReason=").append(sipResponse.getReason());
                sb.append(", sipResponseDiagnostics=").append(sipResponse.getMsDiagnostics());
            }
        }
        return sb.toString();
    }

    /**
     * The initiate request always uses rid "1" rather than the counter. An availability of 0
     * leaves the state unset, and signInData may be null.
     */
    private CwaInitiateSessionRequestType buildInitiateSessionRequest(long availability) {
        CwaInitiateSessionRequestType createCwaInitiateSessionRequestType = this.objectFactory.createCwaInitiateSessionRequestType();
        createCwaInitiateSessionRequestType.setRid("1");
        createCwaInitiateSessionRequestType.setSecurityMode(CwaSessionSecurityMode.PRIVATE);
        if (availability != 0) {
            createCwaInitiateSessionRequestType.setUserStateAvailability(availability);
        }
        createCwaInitiateSessionRequestType.setSignInData(this.signInData);
        CwaInitiateSessionRequestType.Options options = new CwaInitiateSessionRequestType.Options();
        options.setAutoPublishMachineState(true);
        createCwaInitiateSessionRequestType.setOptions(options);
        return createCwaInitiateSessionRequestType;
    }

    private CwaRequestBaseType buildTerminateSessionRequest() {
        CwaRequestBaseType createCwaRequestBaseType = this.objectFactory.createCwaRequestBaseType();
        createCwaRequestBaseType.setRid(nextRidStr());
        return createCwaRequestBaseType;
    }

    private CwaLogonRequestType buildLogonRequest(String str, String str2) {
        CwaLogonRequestType createCwaLogonRequestType = this.objectFactory.createCwaLogonRequestType();
        createCwaLogonRequestType.setUser(str);
        createCwaLogonRequestType.setPassword(str2);
        return createCwaLogonRequestType;
    }

    private CwaLogonRequestType buildLogonRequest() {
        return this.objectFactory.createCwaLogonRequestType();
    }

    private CwaAddGroupRequestType buildAddGroupRequest(String str) {
        CwaAddGroupRequestType createCwaAddGroupRequestType = this.objectFactory.createCwaAddGroupRequestType();
        CwaAddGroupRequestType.Group createCwaAddGroupRequestTypeGroup = this.objectFactory.createCwaAddGroupRequestTypeGroup();
        createCwaAddGroupRequestTypeGroup.setName(str);
        createCwaAddGroupRequestType.setGroup(createCwaAddGroupRequestTypeGroup);
        createCwaAddGroupRequestType.setRid(nextRidStr());
        return createCwaAddGroupRequestType;
    }

    private CwaDeleteGroupRequestType buildDeleteGroupRequest(String str) {
        CwaDeleteGroupRequestType createCwaDeleteGroupRequestType = this.objectFactory.createCwaDeleteGroupRequestType();
        CwaGroupIdType createCwaGroupIdType = this.objectFactory.createCwaGroupIdType();
        createCwaGroupIdType.setId(convertStringToInt(str));
        createCwaDeleteGroupRequestType.setGroup(createCwaGroupIdType);
        createCwaDeleteGroupRequestType.setRid(nextRidStr());
        return createCwaDeleteGroupRequestType;
    }

    private CwaUpdateGroupRequestType buildUpdateGroupRequest(String str, String str2) {
        CwaUpdateGroupRequestType createCwaUpdateGroupRequestType = this.objectFactory.createCwaUpdateGroupRequestType();
        CwaGroupType createCwaGroupType = this.objectFactory.createCwaGroupType();
        createCwaGroupType.setId(convertStringToInt(str));
        createCwaGroupType.setName(str2);
        createCwaUpdateGroupRequestType.setGroup(createCwaGroupType);
        createCwaUpdateGroupRequestType.setRid(nextRidStr());
        return createCwaUpdateGroupRequestType;
    }

    private CwaContactRequestType buildAddContactRequest(String str, String str2) {
        CwaContactRequestType createCwaContactRequestType = this.objectFactory.createCwaContactRequestType();
        CwaContactType createCwaContactType = this.objectFactory.createCwaContactType();
        createCwaContactType.setSubscribed(true);
        createCwaContactType.setTag(false);
        createCwaContactType.setUri(str);
        createCwaContactType.setName("");
        // A new contact always joins group 1. The requested group is added as well unless it is
        // NO_GROUP_ID.
        createCwaContactType.getGroups().add(1);
        if (!CwaConstants.NO_GROUP_ID.equals(str2)) {
            createCwaContactType.getGroups().add(Integer.valueOf(convertStringToInt(str2)));
        }
        createCwaContactRequestType.setContact(createCwaContactType);
        createCwaContactRequestType.setRid(nextRidStr());
        return createCwaContactRequestType;
    }

    private CwaContactRequestType buildUpdateContactRequest(String str, Set set, boolean hidden) {
        CwaContactRequestType createCwaContactRequestType = this.objectFactory.createCwaContactRequestType();
        CwaContactType createCwaContactType = this.objectFactory.createCwaContactType();
        createCwaContactType.setSubscribed(true);
        createCwaContactType.setTag(hidden);
        createCwaContactType.setUri(str);
        createCwaContactType.setName("");
        // The caller's set gains DEFAULT_GROUP_ID. NO_GROUP_ID entries are skipped when the groups
        // are copied.
        set.add(CwaConstants.DEFAULT_GROUP_ID);
        Iterator it = set.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            if (!CwaConstants.NO_GROUP_ID.equals(str2)) {
                createCwaContactType.getGroups().add(Integer.valueOf(convertStringToInt(str2)));
            }
        }
        createCwaContactRequestType.setContact(createCwaContactType);
        createCwaContactRequestType.setRid(nextRidStr());
        return createCwaContactRequestType;
    }

    private CwaContactRequestType buildUpdateContactRequest(String str, Set set) {
        try {
            // The lookup uses the URI without the SIP prefix, but the request sends the URI as
            // given. A missing contact throws CwaException, which is rethrown without being
            // declared.
            Contact2 findGroupEntry = this.sessionStore.findGroupEntry(removeSip(str));
            if (findGroupEntry == null) {
                throw new CwaException("Attempt to update contact failed - contact not found");
            }
            return buildUpdateContactRequest(str, set, findGroupEntry.isHidden2());
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private CwaContactRequestType buildUpdateContactRequest(String str, boolean hidden) {
        // The hidden flag is passed in rather than read from the stored contact.
        return buildUpdateContactRequest(str, this.sessionStore.getGroupMembers(removeSip(str)), hidden);
    }

    private CwaUriRequestType buildDeleteContactRequest(String str) {
        CwaUriRequestType createCwaUriRequestType = this.objectFactory.createCwaUriRequestType();
        createCwaUriRequestType.setUri(str);
        createCwaUriRequestType.setRid(nextRidStr());
        return createCwaUriRequestType;
    }

    private CwaRequests.Conference buildNotifyComposingRequest(String str, boolean composing) {
        CwaRequests.Conference createCwaRequestsConference = this.objectFactory.createCwaRequestsConference();
        // The conference id must parse as a long.
        createCwaRequestsConference.setConfId(convertStringToLong(str));
        createCwaRequestsConference.setRid(nextRidStr());
        createCwaRequestsConference.setNotifyComposing(composing ? CwaComposingState.COMPOSING : CwaComposingState.IDLE);
        return createCwaRequestsConference;
    }

    private CwaRequests.Conference buildTerminateImSessionRequest(String str) {
        CwaRequests.Conference createCwaRequestsConference = this.objectFactory.createCwaRequestsConference();
        createCwaRequestsConference.setConfId(convertStringToLong(str));
        createCwaRequestsConference.setRid(nextRidStr());
        // The action has no parameters; the empty value only marks which action this conference
        // request carries.
        createCwaRequestsConference.setTerminateImSession("");
        return createCwaRequestsConference;
    }

    private CwaRequests.Conference buildInitiateImSessionRequest(String str, String str2, String str3) {
        return buildInitiateImSessionRequest(new String[]{str}, str2, str3);
    }

    private CwaRequests.Conference buildInitiateImSessionRequest(String[] strArr, String str, String str2) {
        CwaRequests.Conference createCwaRequestsConference = this.objectFactory.createCwaRequestsConference();
        String nextRidStr = nextRidStr();
        createCwaRequestsConference.setRid(nextRidStr);
        // The rid is recorded before sending, so a failure event for this request can reach the
        // right session.
        this.pendingRids.put(nextRidStr, str2);
        CwaInitiateImSessionType createCwaInitiateImSessionType = this.objectFactory.createCwaInitiateImSessionType();
        CwaUriListType createCwaUriListType = this.objectFactory.createCwaUriListType();
        for (String str3 : strArr) {
            // Participants are given without the SIP prefix and prefixed here. Incoming container
            // URIs have it removed again through removeSip.
            createCwaUriListType.getUris().add("sip:" + str3);
        }
        createCwaInitiateImSessionType.setUris(createCwaUriListType);
        CwaMessageType createCwaMessageType = this.objectFactory.createCwaMessageType();
        // Every first message of a new IM session carries this same fixed format string.
        createCwaMessageType.setFormat("X-MMS-IM-FORMAT:FN=Arial;EF=;CO=0;CS=0;PF=22");
        createCwaMessageType.setContent(str);
        createCwaInitiateImSessionType.setMessage(createCwaMessageType);
        createCwaRequestsConference.setInitiateImSession(createCwaInitiateImSessionType);
        return createCwaRequestsConference;
    }

    private CwaRequests.Conference buildInviteParticipantsRequest(String[] strArr, String str) {
        CwaRequests.Conference createCwaRequestsConference = this.objectFactory.createCwaRequestsConference();
        createCwaRequestsConference.setConfId(convertStringToLong(str));
        createCwaRequestsConference.setRid(nextRidStr());
        CwaRequests.Conference.InviteParticipants inviteParticipants = new CwaRequests.Conference.InviteParticipants();
        CwaUriListType createCwaUriListType = this.objectFactory.createCwaUriListType();
        for (String str2 : strArr) {
            // Same prefixing as for initiate requests. Invitations record no rid, so their
            // failures cannot be tied to a session.
            createCwaUriListType.getUris().add("sip:" + str2);
        }
        inviteParticipants.setUris(createCwaUriListType);
        createCwaRequestsConference.setInviteParticipants(inviteParticipants);
        return createCwaRequestsConference;
    }

    private CwaRequests.Conference buildInviteParticipantRequest(String str, String str2) {
        return buildInviteParticipantsRequest(new String[]{str}, str2);
    }

    private CwaRequests.Conference buildAcceptImSessionRequest(String str) {
        CwaRequests.Conference createCwaRequestsConference = this.objectFactory.createCwaRequestsConference();
        createCwaRequestsConference.setConfId(convertStringToLong(str));
        createCwaRequestsConference.setRid(nextRidStr());
        createCwaRequestsConference.setAcceptImSession("");
        return createCwaRequestsConference;
    }
}
