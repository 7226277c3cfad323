/*
 * Implements the device side of an XMPP instant-messaging proxy session: each request from the
 * device becomes an XMPP stanza, which is marshalled to bytes with the shared JAXB marshaller and
 * written to the server through the connector. Most requests find the user's own record through
 * XmppService by this session's device id, so onLoginRequest must register that ContactImpl before
 * the other requests run; group and contact data are read from it. Roster and privacy changes go
 * out as iq set stanzas, each with a fresh id under which the action and request values are stored
 * on the contact so the reply can be matched later. Error codes go back to the device through the
 * SessionStatusListener built in the constructor, and subclasses supply status strings, group
 * rules, login checks and authentication.
 */
package net.rim.protocol.im.service.xmpp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.apps.internal.qm.proxy.ContactBase;
import net.rim.device.apps.internal.qm.proxy.GroupBase;
import net.rim.protocol.im.exception.ServerException;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.IMServerListener;
import net.rim.protocol.im.service.IMServiceFactory;
import net.rim.protocol.im.service.IMSessionCallback;
import net.rim.protocol.im.thread.IMPacketProcessor;
import net.rim.protocol.jabber.Clientbody;
import net.rim.protocol.jabber.Clientiq;
import net.rim.protocol.jabber.Clientmessage;
import net.rim.protocol.jabber.Clientpresence;
import net.rim.protocol.jabber.Clientstatus;
import net.rim.protocol.jabber.Clientthread;
import net.rim.protocol.jabber.Eventx;
import net.rim.protocol.jabber.MucUserinvite;
import net.rim.protocol.jabber.MucUserx;
import net.rim.protocol.jabber.Privacyitem;
import net.rim.protocol.jabber.Privacylist;
import net.rim.protocol.jabber.Privacyquery;
import net.rim.protocol.jabber.Rostergroup;
import net.rim.protocol.jabber.Rosteritem;
import net.rim.protocol.jabber.Rosterquery;
import net.rim.utility.statemachine.StateMachine;

/**
 * This class represents the XMPP IM specific counterpart to the <code>IMSessionCallback</code> interface.
 * 
 */
public abstract class SessionLogin implements IMSessionCallback
{
    /**
     * Read from the improxy.host property in the constructor, falling back to "localhost" when it
     * is not set.
     */
    protected String host;                      // Host name or IP address of the server to connect to
    protected int port;                         // IP port number
    /**
     * Set to 0 on each login request and to the current time on each keep-alive from a logged-in
     * device; isTimedOut measures idle time from it.
     */
    protected long lastDeviceAccess;            // Last time this device accessed the proxy
    /**
     * Defaults to 1200000 ms, i.e. 20 minutes, when improxy.session.timeout is not set.
     */
    protected int deltams;                      // Timeout in ms before the associated phone session on the proxy is cleaned up
    /**
     * Key used with XmppService to find this session's ContactImpl; nearly every request depends
     * on that lookup.
     */
    protected String deviceIdentificationString;
    /**
     * Every request writes its marshalled stanza through connector.send, so it must be set before
     * any request is handled.
     */
    protected Connector connector;              // Transport mechanism for exchanging data with the actual IM server
    /**
     * Created anew on each login, starting from ClientState.UNCONNECTED with this object as its
     * context.
     */
    protected StateMachine sm;                  // This is the workflow details of the proxy
    /**
     * Built once per session in the constructor and attached to the ContactImpl at login, so a
     * later re-login of the same user can notify it.
     */
    protected IMServerListener serverListener;
    /**
     * userId, account and password are copied from the login request only after checkLoginData
     * accepts it.
     */
    protected String userId;
    protected String account;
    protected String password;

    /**
     * Construct an SessionLogin object
     * 
     * @param serverName
     * @param deviceIdentificationString
     * @param processor
     */
    protected SessionLogin(String serverName, String deviceIdentificationString, IMPacketProcessor processor)
    {
        // Settings come from the process-wide property set.
        RimPublicProperties rpp = RimPublicProperties.getInstance();

        // Get the IP address or hostname of the remote IM server to connect to
        host = rpp.getProperty("improxy.host", "localhost");

        // Get the inactive connection timeout value for the proxy
        deltams = rpp.getIntProperty("improxy.session.timeout", 1200000);

        this.deviceIdentificationString = deviceIdentificationString;
        this.serverListener = new SessionStatusListener(serverName, deviceIdentificationString, processor);
    }

    /**
     * Get the status string required to create a presence request.
     * 
     * @param isAvailable
     *            whether the status represents an available or unavailable presence value.
     * @param status
     *            the status.
     * @return the status string.
     */
    protected abstract String getStatusString(boolean isAvailable, int status);

    /**
     * Converts the group name received from the user in a suitable group name depending on the specific IM
     * implementation.
     * 
     * @param groupName
     * @return group name
     */
    protected abstract String convertGroup(String groupName);

    /**
     * Check if a group name is valid under the specific IM system's rules.
     * 
     * @param groupName
     * @return true if the groupName is not valid
     */
    protected abstract boolean isGroupInvalid(String groupName);

    /**
     * Perform authentication.
     * 
     * @throws IOException
     */
    protected abstract void doAuthentication() throws IOException;

    /**
     * @return serverListener the serverListener
     */
    public IMServerListener getServerListener()
    {
        return serverListener;
    }

    /**
     * @return Whether the application is currently logged in
     */
    public boolean isLoggedIn()
    {
        // Login state lives on the shared ContactImpl, not in this object, so the answer is false
        // before any login registered a contact and after onLogout has removed it.
        ContactImpl contactref = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);

        return contactref != null ? contactref.isLogin() : false;
    }

    /**
     * @return true if this session has timed out
     */
    public boolean isTimedOut()
    {
        // Example: with the default deltams of 1200000 and lastDeviceAccess reset to 0 by
        // onLoginRequest, the difference is the whole current epoch time, so the session counts as
        // timed out until onKeepAlive records a real access time; after a keep-alive at time t it
        // times out once the clock passes t + 1200000.
        return System.currentTimeMillis() - lastDeviceAccess > deltams;
    }

    /**
     * @param data
     *            returns true is its acceptable login data
     * @throws ServerException
     * @return true if data is acceptable
     */
    protected abstract boolean checkLoginData(String contact, String data) throws ServerException;

    /**
     * Get the account name to use in authentication.
     * 
     * @param userName
     * @param account
     * @return user account name used for login.
     */
    protected abstract String formLoginId(String userName, String account);

    /**
     * Logs the user in by registering a new ContactImpl for this device and driving the state
     * machine through two execute passes. Nothing happens when userName is null or blank or when
     * checkLoginData rejects the userName and account; the device gets code 103 only when
     * checkMaxSessionsReached returns false.
     */
    public void onLoginRequest(int serviceId, String contact, String domain, String userName, String password, String data, int port, String account) throws ServerException
    {
        // Cleared before any check, so even a rejected or silent login leaves the session counting
        // as timed out.
        lastDeviceAccess = 0;

        // check to see if the max number of allowable sessions have been reached.
        if (IMServiceFactory.getService(serviceId).checkMaxSessionsReached())
        {

            if (userName == null || userName.trim().length() == 0)
            {
                return;
            }
            else
            {
                if (checkLoginData(userName, account))
                {
                    // check to see if it is a re-login and therefore kill
                    // previous login
                    ContactImpl contactref = XmppService.getInstance().getContactByUserId(userName);

                    // A user id that is already logged in is torn down first: its session is
                    // logged out, its listener gets code 104, then this thread waits one second.
                    if (contactref != null && contactref.isLogin())
                    {
                        // The old session is found through the old contact's device id, so it may
                        // be a different SessionLogin from this one.
                        IMSessionCallback imsessioncallack = IMServiceFactory.getService().getSession(contactref.getDeviceId());

                        if (imsessioncallack != null)
                        {
                            // kill socket
                            imsessioncallack.onLogout("");
                        }

                        IMServerListener imserverlistener = contactref.getListener();

                        if (imserverlistener != null)
                        {
                            // notify the previous session's listener
                            imserverlistener.onServerLogout(104, null);
                        }

                        // An interrupt only ends the wait early; login goes on.
                        try
                        {
                            Thread.sleep(1000L); // wait for the previous session to shut down
                        }
                        catch (InterruptedException e)
                        {
                            // do nothing
                        }
                    }

                    // Stored only after checkLoginData accepted the request.
                    this.userId = userName;
                    this.account = account;
                    this.password = password;

                    // The new contact is wired to this session's listener, device id and this
                    // object before setContact publishes it, so later lookups by device id from
                    // every request resolve to it.
                    contactref = new ContactImpl(userName);
                    contactref.setListener(serverListener);
                    contactref.setDeviceId(deviceIdentificationString);
                    contactref.setSessionLogin(this);
                    XmppService.getInstance().setContact(contactref);

                    // Start state machine
                    sm = new StateMachine(ClientState.UNCONNECTED, this);

                    // Begin execution of steps
                    sm.readyToTransit();
                    // The state reached after this first pass decides whether a second pass runs.
                    sm.execute();

                    // if we have successfully connected, continue with remainder of steps
                    if (sm.getState().getName().equals("SERVER_FAILED"))
                    {
                        // A failed connection reaches the caller as ServerException; the contact
                        // registered above stays in XmppService.
                        throw new ServerException();
                    }
                    else
                    {
                        // The second readyToTransit and execute pair continues from whatever state
                        // the first pass reached.
                        sm.readyToTransit();
                        sm.execute();
                    }
                }
            }
        }
        else
        {
            // Code 103 is reported with an empty string and null fields.
            serverListener.onLoginResponse(103, "", null, null);
        }
    }

    /**
     * Ends the server stream for this device; the session entry is dropped before the contact is
     * looked up, and the contact is removed even when sending fails.
     */
    public void onLogout(String session) throws ServerException
    {
        // remove deviceId
        XmppService.getInstance().removeSession(deviceIdentificationString);

        // With no contact registered, nothing is sent and only the session entry is dropped.
        ContactImpl contact = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);

        if (contact != null)
        {

            try
            {
                Clientpresence clientpresence = XmppService.objFactory.createClientpresence();
                clientpresence.setType("unavailable");
                // The unavailable presence is addressed to the user's own id.
                clientpresence.setTo(contact.getid());

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                XmppService.getMarshaller().marshal(clientpresence, baos);
                // The closing stream tag is appended to the same buffer, so the presence and the
                // stream end go out in one send call.
                baos.write("</stream>".getBytes("UTF-8"));

                // Send the request to the server
                connector.send(baos.toByteArray());
            }
            catch (JAXBException je)
            {
                IMLogger.logStackTraceOfThrowable(1, je);
            }
            catch (IOException ioe)
            {
                // A send failure is only logged; the contact is still removed below.
                IMLogger.log(2, IMLogger.getResource("LCS_FAILED_REQUEST_LOGOUT"));
            }

            XmppService.getInstance().removeContact(contact);
        }
    }

    /**
     * Refreshes the idle timer only for a logged-in device; otherwise the device gets code 303
     * with the text "Not logged in", and lastDeviceAccess keeps its old value, so isTimedOut keeps
     * counting from it.
     */
    public void onKeepAlive() throws ServerException
    {
        if (isLoggedIn())
        {
            lastDeviceAccess = System.currentTimeMillis();
            serverListener.onServerKeepAlive();
        }
        else
        {
            serverListener.onServerLogout(303, "Not logged in");
        }
    }

    /**
     * Adds a group by sending a roster set whose single item is the user's own id with
     * subscription "to" and the converted group name. An invalid name gets code 100 with the name
     * in both group fields; a send failure gets code 300 with null fields, while a marshalling
     * failure is only logged and the device gets no response.
     */
    public void onAddGroupRequest(String group) throws ServerException
    {
        if (isGroupInvalid(group))
        {
            serverListener.onAddGroupResponse(100, null, null, group, group);
        }
        else
        {
            try
            {
                Rostergroup rostergroup = XmppService.objFactory.createRostergroup();
                rostergroup.setValue(convertGroup(group));

                // Requires the contact registered at login: getid is called on the lookup result
                // without a null check.
                ContactImpl imagecontact = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);
                String jid = imagecontact.getid();

                Rosteritem rosteritem = XmppService.objFactory.createRosteritem();

                rosteritem.setJid(jid);
                rosteritem.setSubscription("to");
                rosteritem.getGroup().add(rostergroup);

                Rosterquery rosterquery = XmppService.objFactory.createRosterquery();

                rosterquery.getItem().add(rosteritem);

                Clientiq clientiq = XmppService.objFactory.createClientiq();
                clientiq.setFrom(jid);
                String iqId = Helper.generateIqId();
                clientiq.setId(iqId);
                clientiq.setType("set");
                clientiq.setAny(rosterquery);
                IqParam iqParam = new IqParam();
                // The stored name is the unconverted one the device sent, not the converted value
                // placed in the stanza.
                iqParam.action = 8;
                iqParam.param1 = group;
                // Store the original iq contents to associate with the coming iq result
                storeIqParam(iqId, iqParam);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                XmppService.getMarshaller().marshal(clientiq, baos);

                // Send the request to the server
                connector.send(baos.toByteArray());
            }
            catch (JAXBException je)
            {
                IMLogger.logStackTraceOfThrowable(1, je);
            }
            catch (IOException ioe)
            {
                serverListener.onAddGroupResponse(300, null, null, null, null);
            }
        }
    }

    /**
     * Removes a group the same way onAddGroupRequest adds one, but with subscription "remove" and
     * action 10; an invalid name gets code 100 and returns at once.
     */
    public void onRemoveGroupRequest(String addressBook, String group) throws ServerException
    {
        if (isGroupInvalid(group))
        {
            serverListener.onRemoveGroupResponse(100, null, null, group, group);
            return;
        }

        XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);

        try
        {

            Rostergroup rostergroup = XmppService.objFactory.createRostergroup();
            rostergroup.setValue(convertGroup(group));

            ContactImpl imagecontact = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);
            String jid = imagecontact.getid();

            Rosteritem rosteritem = XmppService.objFactory.createRosteritem();
            rosteritem.setJid(jid);
            rosteritem.setSubscription("remove");
            rosteritem.getGroup().add(rostergroup);

            Rosterquery rosterquery = XmppService.objFactory.createRosterquery();

            rosterquery.getItem().add(rosteritem);

            Clientiq clientiq = XmppService.objFactory.createClientiq();
            clientiq.setFrom(jid);
            String iqId = Helper.generateIqId();
            clientiq.setId(iqId);
            clientiq.setType("set");
            clientiq.setAny(rosterquery);

            IqParam iqParam = new IqParam();
            iqParam.action = 10;
            iqParam.param1 = group;
            // Store the original iq contents to associate with the coming iq result
            storeIqParam(iqId, iqParam);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XmppService.getMarshaller().marshal(clientiq, baos);

            // Send the request to the server
            connector.send(baos.toByteArray());
        }
        catch (JAXBException je)
        {
            IMLogger.logStackTraceOfThrowable(1, je);
        }
        catch (IOException ioe)
        {
            serverListener.onRemoveGroupResponse(300, null, null, null, null);
        }
    }

    /**
     * Renames a group by sending one roster item that carries both the old and the new group name.
     * Null names, names equal ignoring case (e.g. "Friends" to "friends") and an invalid new name
     * get code 100; an invalid old name gets code 121, checked only after the first test passes.
     */
    public void onRenameGroupRequest(String addressBook, String oldGroup, String newGroup) throws ServerException
    {

        if (oldGroup == null || newGroup == null || oldGroup.equalsIgnoreCase(newGroup) || isGroupInvalid(newGroup))
        {
            serverListener.onRenameGroupResponse(100, null, null, addressBook, oldGroup, newGroup);
        }
        else
        {
            if (isGroupInvalid(oldGroup))
            {
                serverListener.onRenameGroupResponse(121, null, null, addressBook, oldGroup, newGroup);
            }
            else
            {
                try
                {
                    Rostergroup oldgroup = XmppService.objFactory.createRostergroup();
                    // Unlike the add and remove requests, both names go into the stanza as given,
                    // without convertGroup.
                    oldgroup.setValue(oldGroup);

                    Rostergroup newgroup = XmppService.objFactory.createRostergroup();
                    newgroup.setValue(newGroup);

                    ContactImpl imagecontact = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);
                    String jid = imagecontact.getid();

                    Rosteritem rosteritem = XmppService.objFactory.createRosteritem();
                    rosteritem.setJid(jid);
                    // Subscription is "none" here, against "to" on add and "remove" on remove.
                    rosteritem.setSubscription("none");
                    // Include both the old and new group to associate with the contact
                    rosteritem.getGroup().add(oldgroup);
                    rosteritem.getGroup().add(newgroup);

                    Rosterquery rosterquery = XmppService.objFactory.createRosterquery();

                    rosterquery.getItem().add(rosteritem);

                    Clientiq clientiq = XmppService.objFactory.createClientiq();
                    clientiq.setFrom(jid);
                    String iqId = Helper.generateIqId();
                    clientiq.setId(iqId);
                    clientiq.setType("set");
                    clientiq.setAny(rosterquery);

                    IqParam iqParam = new IqParam();
                    // Action 9 keeps both names, the old one in param1 and the new one in param2.
                    iqParam.action = 9;
                    iqParam.param1 = oldGroup;
                    iqParam.param2 = newGroup;
                    // Store the original iq contents to associate with the coming iq result
                    storeIqParam(iqId, iqParam);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    XmppService.getMarshaller().marshal(clientiq, baos);

                    // Send the request to the server
                    connector.send(baos.toByteArray());
                }
                catch (JAXBException je)
                {
                    IMLogger.logStackTraceOfThrowable(1, je);
                }
                catch (IOException ioe)
                {
                    // Code 300 carries null in every field, including both group names.
                    serverListener.onRenameGroupResponse(300, null, null, null, null, null);
                }
            }
        }
    }

    /**
     * Adds a contact to a group by sending a roster item that lists every group the contact is
     * already in plus the new one. A null contact or name, or a contact without '@', gets code
     * 100; a contact already in the group gets code 112.
     */
    public void onAddContactRequest(String contact, String name, String group, String addressBook) throws ServerException
    {
        if (contact == null || name == null || contact.indexOf('@') == -1)
        {
            serverListener.onAddContactResponse(100, null, null, null, contact, null, name, group);
        }
        else
        {

            contact = contact.toLowerCase();

            // Requires the registered contact; it is dereferenced without a null check.
            ContactImpl contactref = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);

            if (contactref.isBuddyInGroup(contact, group))
            {
                serverListener.onAddContactResponse(112, null, null, null, contact, null, name, group);
            }
            else
            {
                try
                {
                    Rosteritem rosteritem = XmppService.objFactory.createRosteritem();

                    // Include other groups with the Rosteritem
                    Iterator itr = contactref.getGroups().entrySet().iterator();

                    // Walks every group of the user's contact and adds the converted name of each
                    // group holding an entry whose id equals the new contact; e.g. a contact
                    // already in Work and now added to Family yields an item with groups Work and
                    // Family.
                    while (itr.hasNext())
                    {
                        Map.Entry entry = (Map.Entry) itr.next();
                        GroupBase group1 = (GroupBase) entry.getValue();

                        ContactBase contacts[] = group1.getContacts();
                        // Groups with no contact array are skipped.
                        if (contacts != null)
                        {
                            for (int i = 0; i < contacts.length; i++)
                            {
                                if (contacts[i].getid().equals(contact))
                                {
                                    Rostergroup tmpRostergroup = XmppService.objFactory.createRostergroup();
                                    tmpRostergroup.setValue(convertGroup(group1.getname()));
                                    rosteritem.getGroup().add(tmpRostergroup);
                                }
                            }
                        }
                    }

                    // Add the specified group to the Rosteritem
                    Rostergroup rostergroup = XmppService.objFactory.createRostergroup();
                    rostergroup.setValue(convertGroup(group));
                    rosteritem.getGroup().add(rostergroup);

                    // The jid is the lowercased contact, and no subscription is set on this item.
                    rosteritem.setJid(contact);
                    // Action 4 is stored without the group or name, since sendRosterquery sets no
                    // param1 or param2.
                    sendRosterquery(rosteritem, 4);
                }
                catch (JAXBException je)
                {
                    IMLogger.logStackTraceOfThrowable(1, je);
                }
                catch (IOException ioe)
                {
                    serverListener.onAddContactResponse(300, null, null, null, null, null, null, null);
                }
            }
        }
    }

    /**
     * Create and send a Rosterquery with the specified item and action.
     * 
     * @param rosteritem
     * @param action
     * @throws JAXBException
     * @throws ServerException
     * @throws IOException
     */
    private void sendRosterquery(Rosteritem rosteritem, int action) throws JAXBException, ServerException, IOException
    {
        // Shared tail of the add, move and remove contact requests: wraps one item in a roster
        // query inside an iq set from the user's own id, stores the action under a fresh iq id and
        // sends the marshalled bytes. Exceptions are left to the caller, which decides which error
        // response to send.
        Rosterquery rosterquery = XmppService.objFactory.createRosterquery();
        rosterquery.getItem().add(rosteritem);

        Clientiq clientiq = XmppService.objFactory.createClientiq();
        // The sender id comes from a fresh lookup, so the registered contact must exist.
        clientiq.setFrom(XmppService.getInstance().getContactByDeviceId(deviceIdentificationString).getid());
        String iqId = Helper.generateIqId();
        clientiq.setId(iqId);
        clientiq.setType("set");
        clientiq.setAny(rosterquery);

        IqParam iqParam = new IqParam();
        iqParam.action = action;
        // Store the original iq contents to associate with the coming iq result
        storeIqParam(iqId, iqParam);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XmppService.getMarshaller().marshal(clientiq, baos);

        // Send the request to the server
        connector.send(baos.toByteArray());
    }

    /**
     * Moves a contact from oldGroup to newGroup with one roster item listing all its current
     * groups except oldGroup, plus newGroup. An invalid oldGroup gets code 121; an invalid
     * newGroup, or a contact already in newGroup, gets code 100.
     */
    public void onMoveContactRequest(String buddy, String name, String addressBook, String oldGroup, String newGroup) throws ServerException
    {
        if (isGroupInvalid(oldGroup))
        {
            serverListener.onMoveContactResponse(121, null, null, buddy, name, addressBook, oldGroup, newGroup);
        }
        else
        {
            ContactImpl contactref = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);
            if (isGroupInvalid(newGroup) || contactref.isBuddyInGroup(buddy, newGroup))
            {
                serverListener.onMoveContactResponse(100, null, null, buddy, name, addressBook, oldGroup, newGroup);
            }
            else
            {

                try
                {
                    Rosteritem rosteritem = XmppService.objFactory.createRosteritem();

                    // Include other groups with the Rosteritem
                    if (oldGroup != null)
                    {
                        // With a null oldGroup this scan is skipped, so the item carries only
                        // newGroup; whether isGroupInvalid lets a null oldGroup through is up to
                        // the subclass.
                        Iterator itr = contactref.getGroups().entrySet().iterator();

                        while (itr.hasNext())
                        {
                            Map.Entry entry = (Map.Entry) itr.next();
                            GroupBase group1 = (GroupBase) entry.getValue();

                            ContactBase contacts[] = group1.getContacts();
                            if (contacts != null)
                            {
                                for (int i = 0; i < contacts.length; i++)
                                {
                                    if (contacts[i].getid().equals(buddy))
                                    {
                                        // Make sure to not include the oldGroup
                                        if (!group1.getname().equals(oldGroup))
                                        {
                                            // The exclusion compares raw group names, before
                                            // convertGroup; e.g. a contact in Work and Home moved
                                            // from Home to Family yields groups Work and Family.
                                            Rostergroup tmpRostergroup = XmppService.objFactory.createRostergroup();
                                            tmpRostergroup.setValue(convertGroup(group1.getname()));
                                            rosteritem.getGroup().add(tmpRostergroup);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Add the specified newGroup to the Rosteritem
                    Rostergroup rostergroup = XmppService.objFactory.createRostergroup();
                    rostergroup.setValue(convertGroup(newGroup));
                    rosteritem.getGroup().add(rostergroup);

                    // Unlike onAddContactRequest, buddy is used as given, without lowercasing.
                    rosteritem.setJid(buddy);
                    // Action 5 identifies the move in the stored parameters.
                    sendRosterquery(rosteritem, 5);
                }
                catch (JAXBException je)
                {
                    IMLogger.logStackTraceOfThrowable(1, je);
                }
                catch (IOException ioe)
                {
                    serverListener.onMoveContactResponse(300, null, null, null, null, null, null, null);
                }
            }
        }
    }

    /**
     * Left empty: no stanza is sent and nothing is recorded.
     */
    public void onAcceptContactResponse(String contact, boolean error, String response) throws ServerException
    {
        // Do nothing
    }

    /**
     * Removes a contact from one group, or from all groups when group is null, by sending the
     * groups it should keep. Only a non-null group is validated, with code 100 for an invalid
     * name.
     */
    public void onRemoveContactRequest(String buddy, String addressBook, String group) throws ServerException
    {
        if (group != null && isGroupInvalid(group))
        {
            serverListener.onRemoveContactResponse(100, null, null, buddy, addressBook, group);
        }
        else
        {
            try
            {
                Rosteritem rosteritem = XmppService.objFactory.createRosteritem();

                // Include other groups (except the specified group) with the Rosteritem

                if (group != null)
                {
                    Iterator itr = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString).getGroups().entrySet().iterator();
                    while (itr.hasNext())
                    {
                        Map.Entry entry = (Map.Entry) itr.next();
                        GroupBase groupbase = (GroupBase) entry.getValue();

                        ContactBase contactbase[] = groupbase.getContacts();
                        if (contactbase != null)
                        {
                            for (int i = 0; i < contactbase.length; i++)
                            {
                                // Example: a buddy in Work and Home removed from Home gives an
                                // item listing only Work; removed from its only group it gives an
                                // item with no groups, the same as a null group.
                                if (contactbase[i].getid().equals(buddy))
                                {
                                    // Make sure to not include the specified group
                                    if (!groupbase.getname().equals(group))
                                    {
                                        Rostergroup tmpRostergroup = XmppService.objFactory.createRostergroup();
                                        tmpRostergroup.setValue(convertGroup(groupbase.getname()));
                                        rosteritem.getGroup().add(tmpRostergroup);
                                    }
                                }
                            }
                        }
                    }
                }

                rosteritem.setJid(buddy);
                // Action 6 marks the removal in the stored parameters.
                sendRosterquery(rosteritem, 6);
            }
            catch (JAXBException je)
            {
                IMLogger.logStackTraceOfThrowable(1, je);
            }
            catch (IOException ioe)
            {
                serverListener.onRemoveContactResponse(300, null, null, null, null, null);
            }
        }
    }

    /**
     * Left empty: a rename request sends nothing.
     */
    public void onRenameContactRequest(String addressBook, String buddy) throws ServerException
    {
        // Do nothing
    }

    /**
     * Blocks or unblocks a contact with a privacy list holding one jid rule: action "deny" when
     * block is true, "allow" otherwise, at order 0.
     */
    public void onBlockContactRequest(String contact, boolean block) throws ServerException
    {
        try
        {
            Privacyitem privacyitem = XmppService.objFactory.createPrivacyitem();
            privacyitem.setType("jid");
            privacyitem.setValue(contact);
            privacyitem.setAction(block ? "deny" : "allow");
            privacyitem.setOrder(0L);

            Privacylist privacylist = XmppService.objFactory.createPrivacylist();
            privacylist.setName("");
            privacylist.getItem().add(privacyitem);

            Privacyquery privacyquery = XmppService.objFactory.createPrivacyquery();
            privacyquery.getList().add(privacylist);

            Clientiq clientiq = XmppService.objFactory.createClientiq();
            clientiq.setFrom(XmppService.getInstance().getContactByDeviceId(deviceIdentificationString).getid());
            String iqId = Helper.generateIqId();
            clientiq.setId(iqId);
            clientiq.setType("set");
            clientiq.setAny(privacyquery);

            IqParam iqParam = new IqParam();
            iqParam.action = 7;
            iqParam.param1 = contact;
            // The flag is stored as the text "true" or "false" in param2, along with action 7 and
            // the contact.
            iqParam.param2 = Boolean.toString(block);
            // Store the original iq contents to associate with the coming iq result
            storeIqParam(iqId, iqParam);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XmppService.getMarshaller().marshal(clientiq, baos);

            // Send the request to the server
            connector.send(baos.toByteArray());
        }
        catch (JAXBException je)
        {
            IMLogger.logStackTraceOfThrowable(1, je);
        }
        catch (IOException ioe)
        {
            // On a send failure the response carries code 300 and false whatever flag was
            // requested.
            serverListener.onBlockContactResponse(300, null, null, null, false);
        }
    }

    /**
     * Sends a presence whose only child is a status element with text from getStatusString; no
     * presence type is set here.
     */
    public void onSetPresence(boolean isOnline, int status, String extendStatus) throws ServerException
    {
        try
        {
            Clientstatus clientstatus = XmppService.objFactory.createClientstatus();
            clientstatus.setValue(getStatusString(isOnline, status));

            Clientpresence clientpresence = XmppService.objFactory.createClientpresence();
            // The presence is addressed to the user's own id from the registered contact.
            clientpresence.setTo(XmppService.getInstance().getContactByDeviceId(deviceIdentificationString).getid());
            clientpresence.getShowOrStatusOrPriority().add(clientstatus);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XmppService.getMarshaller().marshal(clientpresence, baos);

            // Send the request to the server
            connector.send(baos.toByteArray());
        }
        catch (JAXBException je)
        {
            IMLogger.logStackTraceOfThrowable(1, je);
        }
        catch (IOException ioe)
        {
            // Failures are only logged; the device gets no response.
            IMLogger.log(2, IMLogger.getResource("LCS_FAILED_REQUEST_SET_PRESENCE"));
        }
    }

    /**
     * Sends a chat-state notification as a message from address carrying sessionId as its thread
     * and an Eventx extension. The composing marker is set only when isComposing is true;
     * otherwise the extension goes out without it, and no recipient is set on the message.
     */
    public void onTyping(String address, boolean isComposing, String sessionId) throws ServerException
    {
        try
        {
            Clientmessage clientmessage = XmppService.objFactory.createClientmessage();

            clientmessage.setFrom(address);

            Clientthread clientthread = XmppService.objFactory.createClientthread(sessionId);
            clientmessage.getSubjectOrBodyOrThread().add(clientthread);

            List any = clientmessage.getAny();

            Eventx eventx = XmppService.objFactory.createEventx();
            if (isComposing)
            {
                eventx.setComposing("");
            }
            any.add(eventx);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XmppService.getMarshaller().marshal(clientmessage, baos);

            // Send the request to the server
            connector.send(baos.toByteArray());
        }
        catch (JAXBException je)
        {
            IMLogger.logStackTraceOfThrowable(1, je);
        }
        catch (IOException ioe)
        {
            IMLogger.log(2, IMLogger.getResource("LCS_FAILED_REQUEST_TYPING"));
        }
    }

    /**
     * Sends a one-to-one chat message threaded by sessionId; without a registered contact the
     * message is dropped without any response.
     */
    public void onMessage(String from, String buddy, String to, String sessionId, String message) throws ServerException
    {
        ContactImpl contactref = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);

        if (contactref != null)
        {
            if (sessionId == null)
            {
                sessionId = from + "-" + to;
            }
            // The participant is recorded before sending, so it stays recorded even when the send
            // fails.
            contactref.addParticipant(sessionId, to);

            try
            {
                Clientmessage clientmessage = XmppService.objFactory.createClientmessage();

                // Populate clientmessage
                clientmessage.setFrom(from);
                clientmessage.setTo(to);

                Clientthread clientthread = XmppService.objFactory.createClientthread(sessionId);
                clientmessage.getSubjectOrBodyOrThread().add(clientthread);

                Clientbody clientbody = XmppService.objFactory.createClientbody();
                clientbody.setValue(message);
                clientmessage.getSubjectOrBodyOrThread().add(clientbody);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                XmppService.getMarshaller().marshal(clientmessage, baos);

                // Send the request to the server
                connector.send(baos.toByteArray());
            }
            catch (JAXBException je)
            {
                IMLogger.logStackTraceOfThrowable(1, je);
            }
            catch (IOException ioe)
            {
                IMLogger.log(2, IMLogger.getResource("LCS_FAILED_REQUEST_MESSAGE"));
            }
        }
    }

    /**
     * Invites the address to into the conversation sessionId, which is marked multi-party on the
     * contact before the invite is sent; a null to or the user's own id sends nothing.
     */
    public void onInviteParticipantRequest(String[] contacts, String sessionId, String mulitpartyid, String to, String message) throws ServerException
    {
        if (to == null || isMyself(to))
        {

        }
        else
        {
            ContactImpl contactref = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);
            contactref.setConversationMultiParty(sessionId);
            try
            {
                MucUserinvite mucuserinvite = XmppService.objFactory.createMucUserinvite();
                // The invite element's to holds the conversation id, while the enclosing message
                // goes from mulitpartyid to the invitee.
                mucuserinvite.setTo(sessionId);

                MucUserx mucuserx = XmppService.objFactory.createMucUserx();
                mucuserx.getDeclineOrDestroyOrInvite().add(mucuserinvite);

                Clientmessage clientmessage = XmppService.objFactory.createClientmessage();
                clientmessage.setFrom(mulitpartyid);
                clientmessage.setTo(to);
                clientmessage.getAny().add(mucuserx);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                XmppService.getMarshaller().marshal(clientmessage, baos);

                // Send the request to the server
                connector.send(baos.toByteArray());
            }
            catch (JAXBException je)
            {
                IMLogger.logStackTraceOfThrowable(1, je);
            }
            catch (IOException ioe)
            {
                // Only a send failure reports code 300; a marshalling failure is only logged.
                serverListener.onInviteParticipantResponse(300, null, null, null, null);
            }
        }
    }

    /**
     * Left empty: no stanza is sent.
     */
    public void onAcceptInvitationResponse(String[] contacts, String sessionId, boolean accepted, String to) throws ServerException
    {
        // Do nothing
    }

    public void onLeaveConversation(String[] contacts, String sessionId, String to) throws ServerException
    {
        ContactImpl contactref = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);
        if (contactref != null)
        {
            contactref.removeConversation(sessionId);
            try
            {
                Clientpresence clientpresence = XmppService.objFactory.createClientpresence();
                clientpresence.setType("unavailable");
                clientpresence.setTo(sessionId + "/" + to);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                XmppService.getMarshaller().marshal(clientpresence, baos);

                // Send the request to the server
                connector.send(baos.toByteArray());
            }
            catch (JAXBException je)
            {
                IMLogger.logStackTraceOfThrowable(1, je);
            }
            catch (IOException ioe)
            {
                IMLogger.log(2, IMLogger.getResource("LCS_FAILED_REQUEST_LEAVE_CONVERSATION"));
            }
        }
    }

    public void onMultiMessage(String address, String buddy, String[] recipients, String sessionId, String message) throws ServerException
    {
        // A null or empty recipient array does nothing; handling of sessionId, including the
        // derived id when it is null, is left to onMessage.
        if (recipients != null && recipients.length > 0)
        {
            // Only the first recipient is sent the message
            onMessage(address, buddy, recipients[0], sessionId, message);
        }
    }

    /**
     * Records the pending iq on the registered contact so a later reply with the same id can be
     * matched; with no contact the parameters are dropped without notice.
     */
    public void storeIqParam(String iqId, IqParam iqParam)
    {
        ContactImpl contact = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);
        if (contact != null)
        {
            contact.storeIqParam(iqId, iqParam);
        }
    }

    /**
     * True only when a contact is registered and its id equals jid exactly, case included.
     */
    private boolean isMyself(String jid)
    {
        ContactImpl imagecontact = XmppService.getInstance().getContactByDeviceId(deviceIdentificationString);

        if (imagecontact != null)
        {
            return imagecontact.getid().equals(jid);
        }
        return false;
    }

    /**
     * @return Returns the lastDeviceAccess.
     */
    public long getLastDeviceAccess()
    {
        return lastDeviceAccess;
    }

    /**
     * @param lastDeviceAccess
     *            The lastDeviceAccess to set.
     */
    public void setLastDeviceAccess(long lastDeviceAccess)
    {
        this.lastDeviceAccess = lastDeviceAccess;
    }

    public Connector getConnector()
    {
        return connector;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }
}
