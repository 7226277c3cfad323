package net.rim.sipbms.rmi;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Vector;

import net.rim.sipbms.data.SipConnData;
import net.rim.sipbms.data.SipUserData;

/**
 * Stand-in for the client of the SIP configuration service of the management server (BMS), which
 * can't be had: it looks the service up in the RMI registry at the given host and port and hands
 * each call to it. Without a BMS every call fails with a RemoteException.
 */
public class SipConfigDataClient {
    private final String url;

    private ISipConfigData service;

    public SipConfigDataClient(String host, int port) {
        this.url = "rmi://" + host + ":" + port + "/SipBMSCallbackService";
    }

    private synchronized ISipConfigData getService() throws RemoteException {
        if (service == null) {
            try {
                service = (ISipConfigData) Naming.lookup(url);
            } catch (RemoteException e) {
                throw e;
            } catch (Exception e) {
                throw new RemoteException(url, e);
            }
        }
        return service;
    }

    public Vector getSipConnectorsList() throws RemoteException {
        return getService().getSipConnectorsList();
    }

    public void setSipConnector(SipConnData connector) throws RemoteException {
        getService().setSipConnector(connector);
    }

    public SipUserData getSipUser(int userId) throws RemoteException {
        return getService().getSipUser(userId);
    }

    public void setSipUser(SipUserData user) throws RemoteException {
        getService().setSipUser(user);
    }
}
