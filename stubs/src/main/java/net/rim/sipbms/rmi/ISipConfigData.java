package net.rim.sipbms.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import net.rim.sipbms.data.SipConnData;
import net.rim.sipbms.data.SipUserData;

/**
 * Stand-in for the remote SIP configuration service of the management server (BMS), which can't
 * be had. It is bound in the server's RMI registry as "SipBMSCallbackService".
 */
public interface ISipConfigData extends Remote {
    void registerListener(ISipConfigListener listener, boolean secured) throws RemoteException;

    void unRegisterListener(ISipConfigListener listener, boolean secured) throws RemoteException;

    Vector getSipConnectorsList() throws RemoteException;

    void setSipConnector(SipConnData connector) throws RemoteException;

    SipUserData getSipUser(int userId) throws RemoteException;

    void setSipUser(SipUserData user) throws RemoteException;
}
