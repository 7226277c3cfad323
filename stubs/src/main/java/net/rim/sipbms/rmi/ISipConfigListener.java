package net.rim.sipbms.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.rim.sipbms.data.SipConnData;
import net.rim.sipbms.data.SipServerData;

/**
 * Stand-in for the remote callback interface of the management server (BMS), which can't be had:
 * the BMS tells a registered listener of changed SIP connectors, servers and users.
 */
public interface ISipConfigListener extends Remote {
    void sipConnectorAdded(SipConnData connector) throws RemoteException;

    void sipConnectorUpdated(SipConnData connector) throws RemoteException;

    void sipConnectorDeleted(String connectorName) throws RemoteException;

    void sipServerAdded(SipServerData server) throws RemoteException;

    void sipServerUpdated(SipServerData server) throws RemoteException;

    void sipServerDeleted(String serverName) throws RemoteException;

    void sipUserAdded(int userId) throws RemoteException;

    void sipUserUpdated(int userId) throws RemoteException;

    void sipUserDeleted(int userId) throws RemoteException;
}
