package net.rim.sipbms.data;

import java.io.Serializable;

/**
 * Stand-in for the SIP connector record of the management server (BMS), which can't
 * be had; it arrives over RMI (see SipConfigDataClient).
 */
public class SipConnData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int bESId;
    private String bESServerName;
    private int buffSize;
    private int listenPort;
    private String machineName;
    private int pingInterval;
    private int pingTimeout;
    private String primSipServerHostname;
    private int primSipServerPort;
    private String primSipServerTransport;
    private String sRPAuthentication;
    private String sRPInetAddress;
    private int sRPPort;
    private String sRPuId;
    private String serverName;
    private String sipConnDisplayName;
    private int sipConnId;
    private String sipConnectorHostname;
    private String version;

    public int getBESId() {
        return bESId;
    }

    public String getBESServerName() {
        return bESServerName;
    }

    public int getBuffSize() {
        return buffSize;
    }

    public int getListenPort() {
        return listenPort;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public int getPingTimeout() {
        return pingTimeout;
    }

    public String getPrimSipServerHostname() {
        return primSipServerHostname;
    }

    public int getPrimSipServerPort() {
        return primSipServerPort;
    }

    public String getPrimSipServerTransport() {
        return primSipServerTransport;
    }

    public String getSRPAuthentication() {
        return sRPAuthentication;
    }

    public String getSRPInetAddress() {
        return sRPInetAddress;
    }

    public int getSRPPort() {
        return sRPPort;
    }

    public String getSRPuId() {
        return sRPuId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSipConnDisplayName() {
        return sipConnDisplayName;
    }

    public int getSipConnId() {
        return sipConnId;
    }

    public String getSipConnectorHostname() {
        return sipConnectorHostname;
    }

    public void setSipConnectorHostname(String sipConnectorHostname) {
        this.sipConnectorHostname = sipConnectorHostname;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
