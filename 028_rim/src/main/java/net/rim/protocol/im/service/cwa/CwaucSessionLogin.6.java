package net.rim.protocol.im.service.cwa;

import com.microsoft.schemas._2006._09.rtc.cwa.CwaCategoryEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaComposingState;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaComposingStateReceivedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaEvents;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaImSessionReceivedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaInitiateImSessionAcceptedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaInviteFailedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaMediaSessionState;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaMediaSessionStateType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaMessageReceivedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaMessageType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaParticipantType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequests;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUserCategoryListEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUserPresenceEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.ObjectFactory;
import com.microsoft.schemas._2006._09.sip.contactcard.ContactCard;
import com.microsoft.schemas._2006._09.sip.contactcard.IdentityType;
import com.microsoft.schemas._2006._09.sip.contactcard.LCIDType;
import com.microsoft.schemas._2006._09.sip.contactcard.NameType;
import com.microsoft.schemas._2006._09.sip.contactcard.PhoneType;
import com.microsoft.schemas._2006._09.sip.note.Note;
import com.microsoft.schemas._2006._09.sip.state.ActivityType;
import com.microsoft.schemas._2006._09.sip.state.MachineState;
import com.microsoft.schemas._2006._09.sip.state.StateType;
import net.rim.device.im.packet.BaseItem;
import net.rim.device.im.packet.ValueIndex;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.PresenceInfo;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import org.w3c.dom.Element;

/**
 * Session for one logged-in user: turns server-pushed presence and conference events into listener
 * calls and sends follow-up requests under the current sid.
 */
public class CwaucSessionLogin extends AbstractImSession implements Runnable, EventListener {
	ContactList sessionStore;
	
	/**
	 * While false, contact changes are stored on the local entries instead of being sent to the
	 * listener, and no container update requests are sent.
	 */
	private boolean contactsSynced;
	
	/**
	 * Conference ids whose IM sessions are being terminated; their next session state change is consumed.
	 */
	private final List pendingRequests;
	
	private LoginTracker syncState;
	
	/**
	 * Icon URIs keyed by the absolute value of their hash code.
	 */
	private final Map iconUrisByHash = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Session id sent with every request
	 */
	private BigInteger sid;
	
	/**
	 * Conversation ids keyed by request id
	 */
	private final Map cookiesByKey = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Request ids keyed by conference id
	 */
	private final Map confIdsByRid = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Default presence container id
	 */
	private Integer defaultContainerId;
	 
	/**
	 * JAXB contexts for contact card, state and note category data.
	 */
	private static JAXBContext contactCardContext;
	private static JAXBContext stateContext;
	private static JAXBContext noteContext;
	private final ObjectFactory objectFactory;

	/**
	 * Retains the escalation mode for each conference.
	 */
	private final Map escalationModes = Collections.synchronizedMap(new HashMap());
	
	/**
	 * IM session state of each conference
	 */
	private final Map activeSessions = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Conferences whose first message was already delivered with the IM session invite
	 */
	private final List pendingEchoConferenceIds = Collections.synchronizedList(new ArrayList());
	
	/**
	 * Processes a server-pushed event which reports the status changes for a contact,
	 * passes updates to the client listener for further handling. 
	 */
	public void handleEvent(CwaUserPresenceEventType event) {
		log(100, "Event Handler", "handleEvent(" + event.getClass().getSimpleName() + "): processing event " + event.getEid() + ", sid=" + sid);
		final List contacts = event.getUsers();
		
		/* For each user for which data was returned, update client contact list */
		for (Iterator iter = contacts.iterator(); iter.hasNext();) {
			final CwaUserCategoryListEventType contact = (CwaUserCategoryListEventType) iter.next();
			final String address = removeSip(contact.getUri());
			final String iconUri = contact.getIconUri();
			
			/* Skip forbidden servers or accounts */
			if(isForbidden(address)) {
				Logger2.log(4, "Skipping user presence event received for forbidden uri " + address + ", eid=" + event.getEid() + ", sid=" + sid);
				continue;
			}

			String displayName = null;
			long availability = 0;
			String activityToken = null;
			String activityText = null;
			String location = null;
			String phoneWork = null;
			String phoneHome = null;
			String phoneMobile = null;
			String phoneOther = null;
			boolean addressBookAffected = false;
			boolean notesReceived = false;
			String outOfOfficeNote = null;
			String personalNote = null;
			
			/* Apply all categories */
			for (Iterator catIter = contact.getCwaCategories().iterator(); catIter.hasNext();) {
				final CwaCategoryEventType category = (CwaCategoryEventType) catIter.next();
				final String catName = category.getName();
				// A missing instance number is treated as instance 0.
				final int catInstance = category.getInstance() == null ? 0 : category.getInstance().intValue();
				// Any contactCard instance, even an ignored one, marks the address book as
				// affected.
				if("contactCard".equals(catName)) {
					addressBookAffected = true;
				}
				
				isRepeated(event, category);
				
				if("contactCard".equals(catName)) {
					switch(catInstance) {
						case 0:
							/* Extract display name */
							displayName = extractDisplayName(category);
							break;
						case 1:
						case 3:
						{
							Element any = category.getAny();
							if (any == null) {
								break;
							}
							
		  					/* Extract contact card data */
		  					final ContactCard cc = (ContactCard)unmarshalElement(any, contactCardContext, ContactCard.class).getValue();
		  					for (Iterator i = cc.getPhones().iterator(); i.hasNext();) {
		  						final PhoneType phone = (PhoneType) i.next();
		  						final String type = phone.getType();
		  						final String number = extractPhoneNumber(phone);
		  						if("work".equals(type)) {
		  							phoneWork = number;
		  						} else if("mobile".equals(type)) {
		  							phoneMobile = number;
		  						} else if("home".equals(type)) {
		  							phoneHome = number;
		  						} else if("other".equals(type)) {
		  							phoneOther = number;
		  						}
		  					}
							break;
						}
						default:
							// Ignore other instances
							break;
					}
				} else if("state".equals(catName)) {
					switch(catInstance) {
						case 0:
						case 1:
						{
							/* Extract availability */
							availability = extractStateAvailability(category);
							
							/* Activity token only for these availability ranges */
							if((availability >= 6000 && availability <= 7499) || (availability >= 15000 && availability <= 17999)) {
								activityToken = extractStateActivity(category);
							}
							
							/* Extract activity bar text */
							activityText = extractStateCustomActivity(category);
							
							/* Extract current location */
							location = extractLocation(category);
							break;
						}
						default:
							// Ignore other instances
							break;
					}
				} else if ("note".equals(catName)) {					
					notesReceived = true;
					final String [] notes = extractNotes(category);
					// Each note is overwritten only by a non-null value, so a later note category
					// cannot clear one set earlier in this event.
					if(notes[0] != null) { // OOF
						outOfOfficeNote = notes[0];
					}
					if(notes[1] != null) { // Personal
						personalNote = notes[1];
					}
				} else if ("userInformation".equals(catName)) {
					switch(catInstance){
						default:
							// Nothing is taken from user information
							break;
					}
				} 
			}
			
			/* Handle network domain discrimination */
			ContactDomainType domain = ContactDomainType.UNKNOWN;
			switch(contact.getSourceNetwork()) {
				case DOMAIN:
					domain = ContactDomainType.DOMAIN;
					break;
				case FEDERATED:
					domain = ContactDomainType.FEDERATED;
					break;
				case PUBLIC_CLOUD:
					domain = ContactDomainType.PUBLIC_CLOUD;
					break;
				case SAME_ENTERPRISE:
					domain = ContactDomainType.SAME_ENTERPRISE;
					break;
				default:
					break;
			}
			
			Contact2 c = sessionStore.findGroupEntry(address);
			if(c == null) {
				/* Contact not in the local store: report presence only */
				if(!sessionStore.getGroupName().equals(address)) {
					c = new Contact2(address);
					PresenceMapper.applyStatusCode(c, availability, activityToken);
					serverListener.onPresenceChanged(address, c.isOnline(), false, c.getStatusCode(), chooseStatusText(personalNote, outOfOfficeNote), activityText);
					if(!isDormantMode()) {
						serverListener.onContactAdded(0, null, address, displayName, null);
					}
				}
			} else {
				boolean dataUpdated = false;
				
				/* Ignore updates for unchanged display names */
				if(displayName != null && ((c.getName().equals(address) && !displayName.equals(address)) || !c.getName().equals(displayName))) {
					c.setName(displayName);
					dataUpdated = true;
				}
				
				/* Signal display of an avatar */
				if(iconUri != null && iconUri.length() > 0) {
					// The absolute hash is the key the client gets as the message count. A later
					// URI with the same absolute hash replaces the earlier map entry.
					int iconHash = Math.abs(iconUri.hashCode());
					iconUrisByHash.put(iconHash, iconUri);
					c.setUserData(Boolean.TRUE);
					c.setMessageCount(iconHash);
					dataUpdated = true;
				}
				
				/* Set network domain type, trigger UI update */
				if(c.getAvailabilityType() == ContactDomainType.UNKNOWN) {
					c.setAvailabilityType(domain);
					Integer containerId = sessionStore.findSequenceFor(c.getGroup());
					if(containerId == null) {
						containerId = getDefaultPresenceContainerId(c);
					}
					
					c.setSequence(getBbimPresenceAccessLevel(containerId));
					dataUpdated = true;
					
					// After sync, a contact whose container is the default one gets an update
					// container request sent to the server.
					if(contactsSynced && c.getMaximum() != null && c.getMaximum().equals(defaultContainerId)) {
						CwaRequests requests = objectFactory.createCwaRequests();
						requests.setSid(sid);
						requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateContainer(buildUpdateContainerRequest(c.getGroup(), c.getMaximum())));
						sendRequest(requests);
					}
				}
				
				// The old status code is captured before applyStatusCode so a presence change can
				// be detected afterwards.
				final int statusCode = c.getStatusCode();
				final boolean presenceUpdated;
				
				/* Relay presence to listener */
				PresenceMapper.applyStatusCode(c, availability, activityToken);
				// Only a changed status code counts; a repeat of the same code does not trigger a
				// presence update.
				presenceUpdated = statusCode != c.getStatusCode();
				
				String oldStatusText = c.getStatusText();
				
				/* This code handles notes only. */
				String newStatusText = null;
				// Status text is replaced only when a note category arrived; otherwise the
				// previous note text is kept.
				if(notesReceived) {
					newStatusText = chooseStatusText(personalNote, outOfOfficeNote);
					c.setStatusText(newStatusText);
				}

				final String oldLocation = c.getLocation();
				boolean locationUpdated = false;
				// A null location never clears the stored one; only a new, different value
				// replaces it.
				if(location != null && ((oldLocation != null && !oldLocation.equals(location)) || (oldLocation == null))) {
					c.setLocation(location);
					locationUpdated = true;
				}
				
				/* Update status 'custom' text */
				boolean statusTextUpdate = false;
				// Custom activity text is applied only when a state category gave a non-zero
				// availability, so events without state leave it untouched.
				if(availability != 0 && (c.getResource() != null && !c.getResource().equals(activityText) || (c.getResource() == null && activityText != null))) {
					statusTextUpdate = true;
					c.setResource(activityText);
				}

				if(contactsSynced) {
					/* Trigger UI presence if freetext label changes or forced by state value change */
					if(notesReceived && newStatusText == null || (newStatusText != null && !newStatusText.equals(oldStatusText)) || presenceUpdated || statusTextUpdate) {
						serverListener.onPresenceChanged(address, c.isOnline(), false, c.getStatusCode(), c.getStatusText(), c.getResource());
					}
					
					/* Update location */
					if(locationUpdated){
						onUpdateContactCurrentLocation(c);
					}
					if(addressBookAffected) {
						ValueIndex abProps = setupAddressBook(phoneWork, phoneHome, phoneMobile, phoneOther);
						/* Update address book */
						serverListener.onAddressBookChanged(address, 4, abProps);
					}
					if(dataUpdated){
						BaseItem[] groups = getClientGroups();
						String etag = getEtag(groups);
						serverListener.onContactUpdated(0, null, c.getGroup(), c.getName(), etag, c.getDataType(),c.getMaximum(), null);
					}
				} else {
					// Before sync the address book values are kept on the contact rather than
					// sent.
					if(addressBookAffected) {
						c.setParentGroup(setupAddressBook(phoneWork, phoneHome, phoneMobile, phoneOther));
					}
				}
			}
		}
		
		// Every presence event marks the tracker bound. Once the session has started and contacts
		// are not yet synced, access levels are updated.
		this.syncState.markBound();
		if(!contactsSynced && this.syncState.isSessionStarted()) {
			updateContactAccessLevels();
		}
	}

	private void onUpdateContactCurrentLocation(Contact2 contact) {
		PresenceInfo presenceParams = new PresenceInfo();
		presenceParams.setContactId(contact.getGroup());
		setCurrentLocationInPresenceParams(presenceParams, contact.getLocation());
		serverListener.onPresenceInfo(presenceParams);
	}

	private void setCurrentLocationInPresenceParams(PresenceInfo presenceParams, String location) {
		if(location == null){
			// Location is unknown
			presenceParams.setStealthLevel(4);
			Hashtable currentLocation = new Hashtable();
			// An empty value for attribute 1 clears any location shown earlier.
			currentLocation.put(new Integer(1), ""); // reset attributes
			presenceParams.setAttributes(currentLocation);
		} else {
			presenceParams.setStealthLevel(1);
			Hashtable currentLocation = new Hashtable();
			currentLocation.put(new Integer(1), location);
			presenceParams.setAttributes(currentLocation);			
		}
	}

	private String extractDisplayName(CwaCategoryEventType category) {		
		String displayName = null;
		final Element any = category.getAny();
		if (any != null) {
			final JAXBElement obj = unmarshalElement(any, contactCardContext, ContactCard.class);
			final ContactCard contactCard = (ContactCard) obj.getValue();
			if(contactCard != null) {
				final List i2 = contactCard.getIdentities();
				if(i2.size() > 0) {
					final IdentityType idType = (IdentityType) i2.get(0);
					final NameType nameType = idType.getName();
					if(nameType != null) {
						final List dn = nameType.getDisplayNames();
						if(dn.size() > 0) {
							// The first display name of the first identity is used, with
							// surrounding whitespace trimmed.
							displayName = ((LCIDType)dn.get(0)).getValue().trim();
						}
					}
				}
			}
		}
		
		return displayName;
	}

	private long extractStateAvailability(CwaCategoryEventType category) {
		long temp = 0;
		final Element any = category.getAny();
		
		if (any != null) {
			/* Extract state data from element */
			final JAXBElement obj = unmarshalElement(any, stateContext, StateType.class);
			final StateType st = (StateType) obj.getValue();
			temp = st.getAvailability();
		}
		
		return temp;
	}
	
	private String extractStateActivity(CwaCategoryEventType category) {
		String temp = null;
		final Element any = category.getAny();
		if (any != null) {
			/* Extract state data from element, return first activity token */
			final JAXBElement obj = unmarshalElement(any, stateContext, StateType.class);
			final StateType st = (StateType) obj.getValue();
				for (Iterator act = st.getActivities().iterator(); act.hasNext();) {
					final ActivityType ac = (ActivityType) act.next();
					temp = ac.getToken();
					// The first activity with a non-null token wins; if none has one, null is
					// returned.
					if(temp != null) {
						break;
					}
				} // Provide activity token only when available
			}
		return temp;
	}
	
	private String extractStateCustomActivity(CwaCategoryEventType category) {
		String temp = null;
		final Element any = category.getAny();
		if (any != null) {
			/* Extract state data from element */
			final JAXBElement obj = unmarshalElement(any, stateContext, StateType.class);

			/* Use the first en-US (LCID 1033) custom text for freetext */
			final StateType st = (StateType) obj.getValue();
				for (Iterator act = st.getActivities().iterator(); act.hasNext();) {
					final ActivityType ac = (ActivityType) act.next();
					for (Iterator lc = ac.getCustoms().iterator(); lc.hasNext();) {
						final com.microsoft.schemas._2006._09.sip.state.LCIDType c = (com.microsoft.schemas._2006._09.sip.state.LCIDType) lc.next();
						if(c.getLCID().longValue() == 1033) {
							temp = c.getValue();
							break;
						}
					}
					if(temp != null) { // Otherwise continue searching the other activities
						break;
					}
				}
			}
		return temp;
	}
	
	private String extractLocation(CwaCategoryEventType category) {
		String temp = null;
		final Element any = category.getAny();
		if (any != null) {
			/* Extract machine state data from element */
			final JAXBElement obj = unmarshalElement(any, stateContext, MachineState.class);
			final MachineState ms = (MachineState) obj.getValue();
			temp = ms.getEndpointLocation();
		}
		
		// Both known location tokens are matched ignoring case and mapped to "Home" and "Office".
		// Any other value, including null, is returned unchanged.
		if("Home_Custom_Endpoint_Location".equalsIgnoreCase(temp))
		{
			temp = "Home";
		}
		else if("Work_Custom_Endpoint_Location".equalsIgnoreCase(temp))
		{
			temp = "Office";
		}
		
		return temp;
	}
	
	private String[] extractNotes(CwaCategoryEventType category) {
		// Index 0 holds the out-of-office note and index 1 the personal note. A body of another
		// type is ignored, and a later body of the same type wins.
		String [] notes = new String[2];
		final Element any = category.getAny();
		if (any != null) {
			/* Extract note data from element */
			final JAXBElement obj = unmarshalElement(any, noteContext, Note.class);
			final Note n = (Note) obj.getValue();
				for (Iterator body = n.getBodies().iterator(); body.hasNext();) {
					final Note.Body b = (Note.Body) body.next();
					final String type = b.getType();
					if(type.equals("OOF")) {
						notes[0] = b.getValue();
					} else if(type.equals("personal")) {
						notes[1] = b.getValue();
					}
				}
			}
		return notes;
	}
	
	/**
	 * Process conference events, prompts UI for actions
	 */
	public void handleEvent(CwaEvents.Conference event) {
		log(100, "Event Handler", "handleEvent(" + event.getClass().getSimpleName() + "): processing event " + event.getEid() + ", sid=" + sid);
		// String form of the conference id, used for every per-conference map and list except
		// confIdsByRid.
		final String confId = String.valueOf(event.getConfId());
		String conversationId = sessionStore.getIdByAddress(confId);
		
		// Store escalation mode of the conference.
		if(event.getEscalationMode() != null){
			escalationModes.put(confId, event.getEscalationMode().value());
			// The escalation is announced only for a conference already tied to a conversation,
			// and the mode is compared ignoring case.
			if("escalated".equalsIgnoreCase((String)escalationModes.get(confId)) && conversationId != null) {
				sessionStore.markGroup(conversationId);
				// Notify UI with escalation parameters.
				String creator = sessionStore.getContact(conversationId).getCreatorAddress();
				if(creator != null) {
					Contact2 contact = sessionStore.findGroupEntry(creator);
					serverListener.onEscalated(null, null, conversationId, creator, contact == null ? null : contact.getName(), null);
				}
			}
		}
		
		if(event.getImSessionState() != null)
		{
			activeSessions.put(confId, event.getImSessionState().getValue());
		}
		
		final CwaImSessionReceivedType imsrt = event.getImSessionReceived();
		if(imsrt != null) {
			// A session from a forbidden inviter is terminated right away.
			String authName = removeSip(imsrt.getInviter().getUri());
			boolean forbidden = isForbidden(authName);
					
			if(forbidden) {
					// The id is queued before the terminate request is sent, so the state change
					// the server reports back is consumed rather than treated as a normal connect
					// or hang-up.
					pendingRequests.add(confId);
					CwaRequests requests = objectFactory.createCwaRequests();
					requests.setSid(sid);
					requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildTerminateImSessionRequest(confId)));
					sendRequest(requests);
			} else {
				// Only a conference with no conversation yet gets a new conversation id and
				// delivers the invite's first message.
				if(conversationId == null) {
					conversationId = ImService.generateConversationId();
					/* Extract message and deliver to service processor */
					CwaMessageType message = imsrt.getMessage();
					String text = null;
					if(message != null && (text = message.getContent()) != null) {
						text = fixTextFromServerToDevice(text);
						serverListener.onMessageReceived(authName, imsrt.getInviter().getName(), null, conversationId, text);
						// Marks the conference so the same message, echoed later as
						// messageReceived, is not delivered twice.
						pendingEchoConferenceIds.add(confId); // prime for ignoring subsequent event
					}
				
					// Associate this confId with the conversation	
					sessionStore.addParticipant(conversationId, confId, authName);
					sessionStore.getContact(conversationId).addAddress(authName);
					
					// Inviter not in the contact list
					Contact2 contact = sessionStore.findGroupEntry(authName);
					// An inviter outside the contact list gets a presence subscription, and an
					// access level update unless the level is 1.
					if(contact == null) {
						final Integer containerId = sessionStore.findSequenceFor(authName);
						if(containerId != null) {
							final Integer bbimAccessLevel = getBbimPresenceAccessLevel(containerId);
							if(bbimAccessLevel.intValue() != 1) {
								serverListener.onContactUpdated(0, null, authName, imsrt.getInviter().getName(), null, 0,bbimAccessLevel, null);
							}
						}
							
						// Subscribe to the inviter's presence.
						CwaRequests requests = objectFactory.createCwaRequests();
						requests.setSid(sid);
						requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsSubscribePresence(buildSubscribePresenceRequest(imsrt.getInviter().getUri())));
						sendRequest(requests);
					}
				}
			}
		}
		
		/* Deliver received messages */
		final CwaMessageReceivedType message = event.getMessageReceived();
		// The echo marker is removed at most once, so only the first message after an invite is
		// skipped. Because the invite is handled earlier in this method, an echo carried in the
		// same event is skipped too.
		if(message != null && !pendingEchoConferenceIds.remove(confId)) { // skip message already delivered with the invite
			String source = removeSip(message.getSender());
			String messageValue = message.getMessage().getContent();
			if(messageValue != null) messageValue = fixTextFromServerToDevice(messageValue);
			Contact2 contact = sessionStore.findGroupEntry(source);
				
			if(sessionStore.isGroup(conversationId)) {
				serverListener.onGroupMessage(source, contact == null ? null : contact.getName(), (String[])null, conversationId, messageValue);
			} else {
				serverListener.onMessageReceived(source, contact == null ? null : contact.getName(), null, conversationId, messageValue);
			}
		}
		
		/* Associate accepted session with the conversation of its request */
		final CwaInitiateImSessionAcceptedType acceptedEvent = event.getInitiateImSessionAccepted();
		if(acceptedEvent != null) {
			String rid = acceptedEvent.getRid();
			// Keyed by the numeric conference id, not the string form of confId. The removal on
			// termination must use the same Long key or the rid mapping stays behind.
			confIdsByRid.put(acceptedEvent.getConfId(), rid);
			// Maps the request that started the session back to its conversation, so an outgoing
			// session joins the conversation the user opened.
			String conversationId2 = (String) cookiesByKey.get(rid);
			sessionStore.addParticipant(conversationId2, confId, null);
		}
		
		final CwaInviteFailedType inviteFailed = event.getInviteFailed();
		if(inviteFailed != null) {
			// A participant could not be invited
			if(conversationId != null) {
				// A failed invite ends the whole conversation, not just the failed participant.
				serverListener.onInviteFailed(100, conversationId, (String)removeSip(inviteFailed.getUri()));
				serverListener.onSessionEnded(conversationId);
			}
		}
		
		/* Notify typing status of one or more conference members */
		final CwaComposingStateReceivedType cst = event.getComposingState();
		if(cst != null) {
			final CwaComposingState val = cst.getValue();
			// A null state is ignored; any value other than COMPOSING is reported as not typing.
			if(cst.getValue() != null) {
					final String source = removeSip(cst.getUri());
					serverListener.onTyping(source, val == CwaComposingState.COMPOSING, conversationId);
			}
		}
		
		/* Handle IM session state changes */
		final CwaMediaSessionStateType state = event.getImSessionState();
		if(state != null) {
			final CwaMediaSessionState stateType = state.getValue();
			if(stateType.equals(CwaMediaSessionState.CONNECTED)) {				
				// Removing the id consumes the marker set when a forbidden invite was refused. The
				// first CONNECTED or TERMINATED for that conference is then ignored, and later
				// state changes are processed normally.
				if(!pendingRequests.remove(confId)) {
					/* Send messages queued for this conference */
					sessionStore.clearAddressPending(confId);
					sessionStore.setAddressConnected(confId);
					sendPendingMessages(confId);
				}
			} else if(stateType.equals(CwaMediaSessionState.CONNECTING)) {
			} else if(stateType.equals(CwaMediaSessionState.TERMINATED)) {
				if(!pendingRequests.remove(confId)) {
					// A conference still pending when it terminates never connected, so the whole
					// conversation is ended and dropped.
					if(sessionStore.isAddressPending(confId)) {
						serverListener.onSessionEnded(conversationId);
						sessionStore.removeConversation(conversationId);
					}else{
						// Clean up the participant list.
						if(sessionStore.isGroup(conversationId) || clientVersion >= 20500) {
							final List list = sessionStore.getParticipants2(conversationId);
							if(list != null) {
								// Iterates over a copy so that removing participants does not
								// disturb the iteration.
								for (Iterator i = new LinkedList(list).iterator(); i.hasNext();) {
									String account = (String) i.next();
									sessionStore.removeParticipant(conversationId, account);
									sessionStore.removeAttribute(account);
									serverListener.onParticipantRemoved(conversationId, account);
								}
							}
						}
					}
					sessionStore.removeAddress(confId);
					
					/* Remove mapping between confId and request id */
					final String test = (String) confIdsByRid.remove(Long.valueOf(event.getConfId()));
					if(test != null) {
						cookiesByKey.remove(test);
					}
					
					/* remove various conference-specific states tracked */
					escalationModes.remove(confId);
					activeSessions.remove(confId);

					if(sessionStore.isGroup(conversationId)){
						/* Leave the group conference */
						final CwaRequests requests = objectFactory.createCwaRequests();
						requests.setSid(sid);
						requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildTerminateImSessionRequest(confId)));
						sendRequest(requests);
					}
				}
			}
		}
		
		/* Update sendlist */
		final CwaParticipantType participant = event.getParticipant();
		if( participant != null ) {
			String source = removeSip(participant.getUri());
			// Checked first so repeated participant events do not add the same account twice.
			if(!sessionStore.hasParticipant(conversationId, source)) {
				sessionStore.addParticipant(conversationId, confId, source);
			}
			if(sessionStore.isGroup(conversationId)){
				Contact2 contact = sessionStore.findGroupEntry(source);
				serverListener.onParticipantAdded(conversationId, (String)null, (String)null, source, contact == null ? null : contact.getName());
				serverListener.onParticipantPresence(0, null, conversationId, source, null);
			}
			// if source is not in our list
			Contact2 contact = sessionStore.findGroupEntry(source);
			if(contact == null) {
				CwaRequests requests = objectFactory.createCwaRequests();
				requests.setSid(sid);
				// The address had its sip prefix stripped above, so it is added back for the
				// subscription.
				requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsSubscribePresence(buildSubscribePresenceRequest("sip:"+source)));
				sendRequest(requests);
				Integer containerId = sessionStore.findSequenceFor(source);
				if(containerId != null) {
					serverListener.onContactUpdated(0, null, source, null, null, 0, getBbimPresenceAccessLevel(containerId), null);
				}
			}
		}
		
		String participant2 = event.getParticipantRemoved();
		if(participant2 != null){
			if(sessionStore.isGroup(conversationId) || clientVersion >= 20500){
				/* Remove from conversation model */
				String removed = removeSip(participant2);
				sessionStore.removeParticipant(conversationId, removed);
				sessionStore.removeAttribute(removed);
				serverListener.onParticipantRemoved(conversationId, removed);
			}
		}
		
		/* Terminate any incoming VoIP call */
		if(event.getVoIPReceived() != null) {
			CwaRequests requests = objectFactory.createCwaRequests();
			requests.setSid(sid);
			requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildTerminateVoIPRequest(confId)));
			sendRequest(requests);
		}
	}
}
