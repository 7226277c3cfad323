package net.rim.protocol.im.service.cwa;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaCategoryEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaConfigurationsEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContactGroupAction;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContactGroupEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaEventBaseType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaLocationProfilesEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaPresenceSubscriptionState;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaPresenceSubscriptionStateEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestSucceededEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequests;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSelfPresenceEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSubscriberType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSubscribersEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.ObjectFactory;
import com.microsoft.schemas._2006._09.sip.contactcard.LCIDType;
import com.microsoft.schemas._2006._09.sip.contactcard.PhoneType;
import com.microsoft.schemas._2006._09.sip.options.userinformation.PhoneInformationType;
import com.microsoft.schemas._2006._09.sip.options.userinformation.UserInformation;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import net.rim.device.im.packet.ValueIndex;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import org.w3c.dom.Element;

public class CwaucSessionLogin extends AbstractImSession implements Runnable, EventListener {
  private boolean contactsSynced;

  private LoginTracker syncState;

  ContactList sessionStore;

  private BigInteger sid;

  final private ObjectFactory objectFactory;

  private static JAXBContext userInfoContext;

  /**
   * Keys have the form "EventClass:category:instance", holding the last publish time seen. The map
   * is synchronized so concurrent access does not corrupt it.
   */
  private final Map lastPublishTimes =
    Collections.synchronizedMap(new HashMap());
  private boolean initialized = false;

  /**
   * This is held until a contact-group event marks the session connected.
   */
  CwaSubscribersEventType pendingSubscribersEvent;

  private int lastDeviceState = 0;

  /**
   * Each queued text goes out as its own request. The queue is cleared only after the loop, so a
   * failure partway through leaves all of it queued.
   */
  private void sendPendingMessages(String rawSipAddress) {

    String sipAddress = sessionStore.getIdByAddress(rawSipAddress);
    List messages = sessionStore.getMessages(sipAddress);
    if ((messages != null) && (messages.size() > 0)) {
      String displayName = sessionStore.getNameById(sipAddress);
      for (Iterator it = messages.iterator(); it.hasNext();) {

        String text = (String) it.next();

        CwaRequests cwaRequest = objectFactory.createCwaRequests();
        cwaRequest.setSid(sid);

        CwaRequests.Conference conference = buildSendMessageRequest(displayName, fixTextFromDeviceToServer(text));

        cwaRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(
          objectFactory.createCwaRequestsConference(conference));
        sendRequest(cwaRequest);
      }

      sessionStore.clearMessages(sipAddress);
    }
  }

  // /////////////////////////////////////////////////////////////////////////
  // //////// Notifications
  //
  public void handleEvent(CwaSelfPresenceEventType event) {
    log(100, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event " + event.getEid() +
                              ", sid=" + sid);

    String name = null;
    long availability = 0;
    String activity = null;
    String customActivity = null;
    String work = null;
    String home = null;
    String mobile = null;
    String other = null;
    int newPhones = 0;

    boolean notes = false;
    String note2 = null;
    String note1 = null;

    // Later categories overwrite values from earlier ones, so the last one wins.
    for (CwaCategoryEventType catEvent : event.getCwaCategories()) {
      if (isRepeated(event, catEvent)) {
        // result not acted on; the call still records the publish time
      }
      String category = catEvent.getName();
      // A missing instance is treated as instance 0.
      int instance = catEvent.getInstance() == null ? 0 : catEvent.getInstance().intValue();
      if ("contactCard".equals(category)) {
        switch (instance) {
          case 0:
            name = extractDisplayName(catEvent);
            break;
          default:
        }
      } else if ("state".equals(category)) {
        switch (instance) {
          case 0:
          case 1:
            availability = extractStateAvailability(catEvent);
            // Both ranges are inclusive, so 7499 reads an activity and 7500 does not.
            if (((availability >= 6000L) && (availability <= 7499L)) ||
                ((availability >= 15000L) && (availability <= 17999L))) {
              // only look for an activity if the availability indicates it
              activity = extractStateActivity(catEvent);
            }

            // This is read for any state instance, but it is only kept when availability is
            // non-zero.
            customActivity = extractStateCustomActivity(catEvent);

            break;
          default:
        }
      } else if ("note".equals(category)) {
        // This flag is set even when both notes are null, so any note category sends the status
        // text through the check below.
        notes = true;
        String[] text = extractNotes(catEvent);
        // A null slot leaves the earlier value, so a later note category cannot erase text taken
        // from an earlier one.
        if (text[0] != null) {
          note1 = text[0];
        }
        if (text[1] != null) {
          note2 = text[1];
        }

      } else if ("userInformation".equals(category)) {
        switch (instance) {
          case 0:
            Element contactInformation = catEvent.getAny();
            if (contactInformation == null) {
              break;
            }

            // An unmarshal failure throws CwaException out of this handler. The store is only
            // updated after the loop, so the whole event is dropped, including categories already
            // read.
            UserInformation ui = (UserInformation) unmarshalElement(
              contactInformation, userInfoContext, UserInformation.class).getValue();

            // newPhones is set only if at least one phone entry exists. Types other than the four
            // listed are ignored, and a repeated type keeps the last number.
            for (PhoneInformationType phone : ui.getPhones().getPhones()) {
              newPhones = 1;
              String phoneType = phone.getType();
              String phoneNumber = extractPhoneNumber(phone);

              if ("work".equals(phoneType)) {
                work = phoneNumber;
              } else if ("mobile".equals(phoneType)) {
                mobile = phoneNumber;
              } else if ("home".equals(phoneType)) {
                home = phoneNumber;
              } else if ("other".equals(phoneType)) {
                other = phoneNumber;
              }
            }

            break;
          default:
        }
      }
    }

    // Set to true if any of the attributes we are saving may result
    // in a status change in the UI.

    boolean statusChanged = false;

    // applyStatusCode changes the store, so the values are captured before and after to detect a
    // change.
    boolean onlineFrom = sessionStore.isOnline();
    int codeFrom = sessionStore.getPresenceCode();

    // This runs for every self-presence event. An event without a state category still passes
    // availability 0 and a null activity.
    PresenceMapper.applyStatusCode(sessionStore, availability, activity);

    boolean onlineTo = sessionStore.isOnline();
    int codeTo = sessionStore.getPresenceCode();

    if (onlineFrom != onlineTo) {
      statusChanged = true;
    }
    // While the device is not active, a code differing from lastDeviceState also counts as a
    // change and raises an alert, even if the stored code did not move.
    if ((codeFrom != codeTo) ||
        (!isDeviceActive() && (codeTo != lastDeviceState))) {
      statusChanged = true;
      super.onSetAlert(userId, true); // manufacture an alert when our status changes from an external source
    }

    // User activity
    if (availability != 0) {
      if (((sessionStore.getCustomActivity() != null) &&
           !sessionStore.getCustomActivity().equals(customActivity)) ||
          ((sessionStore.getCustomActivity() == null) && (customActivity != null))) {
        statusChanged = true;
        sessionStore.setCustomActivity(customActivity);
      }
    }

    // Name
    boolean nameChanged = false;
    if (name != null) {
      if (!sessionStore.getDisplayName().equals(name)) {
        nameChanged = true;
        sessionStore.setDisplayName(name);
      }
    }

    // Status text

    if (notes) {
      String oldSt = sessionStore.getStatusText();
      String newSt = chooseStatusText(note2, note1);
      // A null new text always counts as a change, even when the old text was null too.
      if ((newSt == null) ||
          ((newSt != null) && !newSt.equals(oldSt))) {
        statusChanged = true;
        sessionStore.setStatusText(newSt);
      }
    }

    // Before contacts are synced, nothing reaches the listener. Phones are parked in the store and
    // the login tracker is advanced instead.
    if (contactsSynced) {
      if (nameChanged) {
        serverListener.onDisplayNameChanged(0,
                                            null,
                                            sessionStore.getUserAddress(),
                                            name,
                                            getEtag(getClientGroups()));
      }

      if (statusChanged) {
        serverListener.onOwnPresenceChanged(sessionStore.getUserAddress(),
                                            sessionStore.isOnline(),
                                            false,
                                            sessionStore.getPresenceCode(),
                                            sessionStore.getStatusText(),
                                            sessionStore.getCustomActivity());
      }
      // All four slots are filled, and phone types that were absent stay null.
      if (newPhones != 0) {
        ValueIndex vi = setupAddressBook(work, home, mobile, other);
        serverListener.onNativeAction(null, 4, vi);
      }
    } else {
      if (newPhones != 0) {
        ValueIndex vi = setupAddressBook(work, home, mobile, other);
        sessionStore.setPhoneValues(vi);
      }
      syncState.markAuthenticated();
    }
  }

  /**
   * Returns true only when the same event type, category and instance arrives again with an equal
   * publish time. The key looks like "CwaSelfPresenceEventType:state:0". Instance 1 of
   * contactCard, in any letter case, is never checked or recorded. A missing publish time counts
   * as new and stores nothing.
   */
  private boolean isRepeated(CwaEventBaseType baseEvent,
                             CwaCategoryEventType catEvent) {

    String category = catEvent.getName();
    int instance = catEvent.getInstance() == null ? 0 : catEvent.getInstance().intValue();

    if ("contactCard".equalsIgnoreCase(category) &&
        (instance == 1)) {
      return false;
    }

    boolean repeated = false;
    XMLGregorianCalendar publishTime = catEvent.getPublishTime();
    if (publishTime != null) {
      String key =
        baseEvent.getClass().getSimpleName() + ":" + category + ":" + instance;
      XMLGregorianCalendar savedTime =
        (XMLGregorianCalendar) lastPublishTimes.get(key);
      repeated = ((savedTime != null) && publishTime.equals(savedTime));
      if (repeated) {
        log(100, "CWA Server -> IM Proxy",
          "Possible repeated event: " + key);
      }
      // The latest time is stored even for a repeat, so only back-to-back equal times are flagged.
      lastPublishTimes.put(key, publishTime);
    }
    return repeated;
  }

  // phone numbers keyed by their address book field
  private ValueIndex setupAddressBook(String workPhone, String homePhone, String mobile , String otherPhone)  {
    ValueIndex phoneValues = new ValueIndex();

    phoneValues.add(5, workPhone);
    phoneValues.add(6, homePhone);
    phoneValues.add(7, mobile);
    phoneValues.add(9, otherPhone);
    return phoneValues;
  }

  private String extractPhoneNumber(PhoneInformationType phone) {
    String number = null;
    if ((phone.getDisplayStrings() != null) &&
        (phone.getDisplayStrings().size() > 0)) {
      // The first display string wins. This LCIDType is the userinformation one, not the imported
      // contact card type.
      number = ((com.microsoft.schemas._2006._09.sip.options.userinformation.LCIDType) phone.getDisplayStrings().get(0)).getValue();
    }
    return number;
  }

  /**
   * If display strings are null, the result is null. If they are empty, the URI is used:
   * "tel:+15551234;ext=1" splits on ':' or ';' and gives "+15551234", and a bare "+15551234" is
   * returned as is.
   */
  private String extractPhoneNumber(PhoneType phone) {
    String number = null;
    if (phone.getDisplayStrings() != null) {
      if (phone.getDisplayStrings().size() > 0) {
        number = ((LCIDType) phone.getDisplayStrings().get(0)).getValue();
      } else {
        String text = phone.getUri().getValue();
        if ((text != null) && (text.length() != 0)) {
          String[] pieces = text.split(":|;");
          if (pieces.length == 1) { // no scheme prefix
            number = pieces[0];
          } else if (pieces.length > 1) { // scheme:number format
            number = pieces[1];
          }
        }
      }
    }
    return number;
  }

  private JAXBElement unmarshalElement(Element element,
                                       JAXBContext context, Class valueClass) {
    try {
      JAXBElement jaxbElement = null;
      try {
        Unmarshaller unmarshaller = context.createUnmarshaller();
        // UnmarshalException is a subclass of JAXBException, so its catch must come first or it
        // would be unreachable. Every failure is logged and rethrown as CwaException, and a new
        // Unmarshaller is created on each call.
        jaxbElement = unmarshaller.unmarshal(element, valueClass);
      } catch (UnmarshalException ute) {
        log(2, "UnmarshalException",
          "unmarshalElement(): " + ute.getMessage());
        throw new CwaException(ute.getMessage());
      } catch (JAXBException ex) {
        log(2, "JAXBException",
          "unmarshalElement(): JAXB ERROR: " + ex.getMessage());
        throw new CwaException(ex.getMessage());
      } catch (IllegalArgumentException e) {
        log(2, "IllegalArgumentException",
          "unmarshalElement(): " + e.getMessage());
        throw new CwaException(e.getMessage());
      }
      return jaxbElement;
    } catch (Throwable thrown) {
      // passes the exception on without declaring it
      throw rethrow(thrown);
    }
  }

  public void handleEvent(CwaRequestSucceededEventType event) {
    log(100, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event " + event.getEid() +
        ", rid=" + event.getRid() + ", sid=" + sid);
  }

  /**
   * Acknowledged subscribers are ignored. An unknown one is offered to the user. A known one is
   * acknowledged, and its container is updated from its group's access level in the same request.
   */
  public void handleEvent(CwaSubscribersEventType event) {
    log(100, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event " + event.getEid());
    if (syncState.isConnected()) {
      for (CwaSubscriberType subscriber : event.getSubscribers()) {
        String contactUri = removeSip(subscriber.getUri());
        if (isForbidden(contactUri)) {
          continue;
        }

        Contact2 contact = sessionStore.findGroupEntry(contactUri);
        if (contact == null) { // user has not approved yet - present the UI
          if (!subscriber.isAcknowledged()) {
            serverListener.onSubscriptionRequest(contactUri, null, contactUri, 0);
          }
        } else {
          if (!subscriber.isAcknowledged()) {
            CwaRequests cwaRequest = objectFactory.createCwaRequests();
            cwaRequest.setSid(sid);

            cwaRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(
              objectFactory.createCwaRequestsAcknowledgeSubscriber(
                buildAcknowledgeSubscriberRequest(contactUri)));

            cwaRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(
              objectFactory.createCwaRequestsUpdateContainer(
                buildUpdateContainerRequest(contactUri,
                  getCwaPresenceAccessLevel(sessionStore.findSequenceFor(contact.getGroup())))));
            sendRequest(cwaRequest);
          }
        }
      }
    } else {
      pendingSubscribersEvent = event; // latest overwrites previous
    }

  }

  /**
   * Groups and contacts are applied in the order the server lists them. Afterwards the session
   * counts as connected, and any parked subscribers event is replayed once.
   */
  public void handleEvent(CwaContactGroupEventType cwaEvent) {
    log(100, "Event Handler", "handleEvent(" +
                              cwaEvent.getClass().getSimpleName() + "): processing event " + cwaEvent.getEid() +
                              ", sid=" + sid);

    for (Object groupOrContactObj : cwaEvent.getGroupsAndContacts()) {
      if (groupOrContactObj instanceof CwaContactGroupEventType.Contact) {
        CwaContactGroupEventType.Contact contact =
          (CwaContactGroupEventType.Contact) groupOrContactObj;
        processCwaContactGroupEventContact(contact);
      } else if (groupOrContactObj instanceof
                 CwaContactGroupEventType.Group) {
        CwaContactGroupEventType.Group group =
          (CwaContactGroupEventType.Group) groupOrContactObj;
        processCwaContactGroupEventGroup(group);
      }
    }
    // initialized becomes true only when the other-contacts group id is seen. Until then every
    // contact-group event sends this add-group request again.
    if (!initialized) {
      CwaRequests cwaRequest = objectFactory.createCwaRequests();
      cwaRequest.setSid(sid);
      cwaRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(
        objectFactory.createCwaRequestsAddGroup(
          buildAddGroupRequest("~")));
      sendRequest(cwaRequest);
    }
    // This must stay ahead of the replay below. The subscribers handler re-checks isConnected()
    // and would only park the same event again if the state were not yet marked.
    syncState.markConnected();
    if (pendingSubscribersEvent != null) {
      handleEvent(pendingSubscribersEvent);
      pendingSubscribersEvent = null;
    }
  }

  private void processCwaContactGroupEventContact(
    CwaContactGroupEventType.Contact contact) {
    CwaContactGroupAction action = contact.getAction();
    String address = removeSip(contact.getUri());
    List groupIds = contact.getGroups();

    if (isForbidden(address)) {
      return;
    }
    Contact2 persisted = sessionStore.findGroupEntry(address);
    // A contact is only created if it is not already stored. The event's group list is changed in
    // place.
    if ((action == CwaContactGroupAction.ADDED) && (persisted == null)) {
      if (groupIds.size() == 0) {
        return; // no group - not representable on the device
      }
      if (groupIds.size() > 1) {
        groupIds.remove(CwaConstants.NODISPLAY_ID);
      }
      persisted = new Contact2(address);
      String[] groupIdArray = new String[groupIds.size()];
      int index = 0;
      for (Iterator it = groupIds.iterator(); it.hasNext();) {
        Integer id = (Integer) it.next();
        String sid = String.valueOf(id.intValue());
        if (sid.equals(CwaConstants.OTHERCONTACTS_ENGLISH_ID)) {
          sid = CwaConstants.OTHERCONTACTS_GROUP_ID; // reflect the change on the client
        }
        if (sessionStore.hasGroup(sid)) {
          sessionStore.addToNamedGroup(persisted, "unknown", sid);
          groupIdArray[index++] = sid;
        } else {
          Logger2.log(2,
                      "A contact for an unknown group was encountered: group " +
                      sid + " not found for " + address);
        }
      }
      // Before sync, no listener call is made and no sequence is set. The hidden flag below is set
      // either way.
      if (contactsSynced) {
        serverListener.onContactAdded(0, null, getEtag(getClientGroups()), persisted.getName(), address, null,
                    groupIdArray, null, persisted.getDataType(), null, null);

        Integer presenceAccessLevel = sessionStore.findSequenceFor(persisted.getGroup());
        if (presenceAccessLevel == null) {
          presenceAccessLevel = getDefaultPresenceContainerId(persisted);
        }
        persisted.setSequence(getBbimPresenceAccessLevel(
          presenceAccessLevel));
      }
      persisted.setHidden(contact.isTag());
    } else if (action == CwaContactGroupAction.DELETED) {
      sessionStore.removeFromAllGroups(persisted);
      serverListener.onContactRemoved(0, null, getEtag(getClientGroups()), address, null, null);

      // Only federated or public-cloud contacts whose maximum is 100 get a container remove
      // request.
      if (((persisted.getAvailabilityType() == ContactDomainType.FEDERATED) || (persisted.getAvailabilityType() == ContactDomainType.PUBLIC_CLOUD)) &&
          (persisted.getMaximum().equals(100))) {
        CwaRequests cwaRequest = objectFactory.createCwaRequests();
        cwaRequest.setSid(sid);

        cwaRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(
          objectFactory.createCwaRequestsUpdateContainer(
            buildUpdateContainerRemoveRequest(persisted.getGroup(),
              persisted.getMaximum())));
        sendRequest(cwaRequest);
      }

    } else if (action == CwaContactGroupAction.UPDATED) {
      Set inGroups = sessionStore.getGroupMembers(address);
      Logger2.log(100, "CONTACT GROUP UPDATED PROCESSING: inGroups=" +
                       inGroups + ",  groupIds=" + groupIds);

      if ((inGroups.size() == 0) && (groupIds.size() > 0)) {
        Logger2.log(100,
                    "CONTACT GROUP UPDATED PROCESSING ****** NOTE: inGroups.size() == 0 && groupIds.size() > 0");
        if (persisted == null) {
          persisted = new Contact2(address);
        }
      }

      if (groupIds.size() != 0) {
        if (groupIds.size() > 1) {
          groupIds.remove(CwaConstants.NODISPLAY_ID);
        } else {
          // [NODISPLAY_ID] becomes [0]. With [NODISPLAY_ID, 5], only 5 is kept.
          if (groupIds.remove(CwaConstants.NODISPLAY_ID)) {
            groupIds.add(new Integer(0));
          }
        }

        List addIdList = new ArrayList();
        List removeIdList = new ArrayList();

        for (Iterator it = groupIds.iterator(); it.hasNext();) {
          Integer id = (Integer) it.next();
          String sid = String.valueOf(id.intValue());
          if (!inGroups.contains(sid)) {
            if (sessionStore.hasGroup(sid)) {
              addIdList.add(sid);
              sessionStore.addToNamedGroup(persisted, "unknown", sid);
            } else {
              Logger2.log(2,
                          "A contact for an unknown group was encountered: group " +
                          sid + " not found");
            }
          }
        }

        for (Iterator it = inGroups.iterator(); it.hasNext();) {
          String sid = (String) it.next();
          if (!groupIds.contains(convertStringToInt(sid))) {
            removeIdList.add(sid);
            sessionStore.removeFromGroup(persisted, sid);
          }
        }

        // Membership is read again after the adds and removes. A contact left in no group is
        // placed in Other Contacts.
        if (sessionStore.getGroupMembers(address).size() == 0) {
          sessionStore.addToNamedGroup(persisted, "Other Contacts",
                                        CwaConstants.OTHERCONTACTS_GROUP_ID);
          addIdList.add(CwaConstants.OTHERCONTACTS_GROUP_ID);
        }

        Logger2.log(100,
                    "CONTACT GROUP UPDATED PROCESSING: addIdList=" + addIdList +
                    ",  removeIdList=" + removeIdList);
        // For example, add ["3"] with remove ["5"] is reported as a single move from 5 to 3. Any
        // other mix is sent as separate add and remove calls.
        if ((addIdList.size() == 1) && (removeIdList.size() == 1)) { // it was a move
          serverListener.onContactMoved(0, null, getEtag(getClientGroups()), address, (String) removeIdList.get(0),
                      (String) addIdList.get(0), null, null);
        } else {
          if (addIdList.size() != 0) {
            serverListener.onContactAdded(0, null, getEtag(getClientGroups()), persisted.getName(), address,
                        null, (String[]) addIdList.toArray(new String[] {}),
                        null, persisted.getDataType(), null, null);
          }
          if (removeIdList.size() != 0) {
            serverListener.onContactRemovedFromGroups(0, null, getEtag(getClientGroups()), address,
                        (String[]) removeIdList.toArray(new String[] {}), null);
          }
        }
      }

      // A tag change updates the hidden flag and sets the alert both locally and on the listener.
      if (contact.isTag().booleanValue() != persisted.isHidden2()) {
        persisted.setHidden(contact.isTag());
        super.onSetAlert(address, contact.isTag());
        serverListener.onSetAlert(address, contact.isTag());
      }
    }
  }

  private void processCwaContactGroupEventGroup(
    CwaContactGroupEventType.Group group) {
    String externalUri = group.getExternalUri();
    // Distribution groups are recognised only by this substring in the external URI.
    if ((externalUri != null) && externalUri.contains("groupType=\"dg\"")) {
      // distribution groups are skipped
      return;
    }
    CwaContactGroupAction action = group.getAction();
    String xid = String.valueOf(group.getId());
    String title = group.getName();
    // The server's other-contacts id is mapped to the client's id under a fixed title, and it
    // marks the other-contacts group as seen.
    if (xid.equals(CwaConstants.OTHERCONTACTS_ENGLISH_ID)) {
      initialized = true;
      title = "Other Contacts";
      xid = CwaConstants.OTHERCONTACTS_GROUP_ID;
    }

    // ADDED notifies only after sync, while UPDATED and DELETED always notify.
    if (action == CwaContactGroupAction.ADDED) {
      if (!sessionStore.hasGroup(xid)) {
        sessionStore.replaceGroup(xid, title);

        if (contactsSynced) {
          serverListener.onGroupAdded(0, null, getEtag(getClientGroups()), title, xid);
        }
      }
    } else if (action == CwaContactGroupAction.UPDATED) {
      sessionStore.setGroupTitle(xid, title);
      serverListener.onGroupRenamed(0, null, getEtag(getClientGroups()), xid, null, title);
    } else if (action == CwaContactGroupAction.DELETED) {
      sessionStore.removeGroup(xid);
      serverListener.onGroupRemoved(0, null, getEtag(getClientGroups()), xid, title);
    }
  }

  /**
   * Only TERMINATED users are handled. A known contact goes offline with status 8. markBound is
   * called for every terminated user, known or not.
   */
  public void handleEvent(CwaPresenceSubscriptionStateEventType event) {
    log(100, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event " + event.getEid() +
        ", sid=" + sid);

    Contact2 persistedContact = null;
    for (Iterator it = event.getUsers().iterator(); it.hasNext();) {
      CwaPresenceSubscriptionStateEventType.User user = (CwaPresenceSubscriptionStateEventType.User) it.next();
      if (user.getState() == CwaPresenceSubscriptionState.TERMINATED) {
        String contactUri = removeSip(user.getUri());
        persistedContact = sessionStore.findGroupEntry(contactUri);
        if (persistedContact != null) {
          persistedContact.setOnline(false);
          persistedContact.setStatusCode(8);
          if (contactsSynced) {
            serverListener.onContactPresenceChanged(contactUri, false, false,
                                                    persistedContact.getStatusCode(), null);
          }
        }
        syncState.markBound();
      }
    }
  }

  public void handleEvent(CwaLocationProfilesEventType event) {
    log(100, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event " + event.getEid() +
        ", sid=" + sid);

    // Printed only when the logger level is exactly 100.
    if (Logger2.getLevel() == 100) {
      System.out.println("  ucLocationProfile=" + event.getUcLocationProfile());
    }
  }

  public void handleEvent(CwaConfigurationsEventType event) {
    log(100, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event ");

    if (Logger2.getLevel() == 100) {
      System.out.println(
        "handleEvent(): processing event - no eid due to bug 289211");
      System.out.println("  imComposingTimers refreshInterval=" +
                         event.getImComposingTimers().getRefreshInterval() +
                         ", timeout=" + event.getImComposingTimers().getTimeout());
      System.out.println("  search defaultFields=" +
                         event.getSearch().getDefaultFields());
      System.out.println("  enableAppearOffline=" +
                         event.isEnableAppearOffline());
      System.out.println("  customAuthLogoffUrl=" +
                         event.getCustomAuthLogoffUrl());
    }
  }

}
