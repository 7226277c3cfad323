package net.rim.sipbms.data;

import java.io.Serializable;

/**
 * Stand-in for the SIP user record of the management server (BMS), which can't
 * be had; it arrives over RMI (see SipConfigDataClient).
 */
public class SipUserData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String displayName;
    private String emergencyNumber;
    private String extension;
    private int isEnterpriseApprovedVoipEnabledEssid;
    private int isUserApprovedVoipEnabledEssid;
    private int isVoipAllowed;
    private int localRtpMediaPort;
    private int localSipSignalingPort;
    private String password;
    private String primSipDomainName;
    private String primSipHostname;
    private String primSipRealm;
    private int primSipRegistrationTimeout;
    private String primSipServerIPAddr;
    private int primSipServerPort;
    private String primSipServerTransport;
    private String sipAuthUserId;
    private int sipServerType;
    private int userGroupId;
    private int userId;
    private String userPstn;
    private String voiceMailAddr;
    private String voiceMailPassword;
    private String voiceMailUserId;

    public String getDisplayName() {
        return displayName;
    }

    public String getEmergencyNumber() {
        return emergencyNumber;
    }

    public void setEmergencyNumber(String emergencyNumber) {
        this.emergencyNumber = emergencyNumber;
    }

    public String getExtension() {
        return extension;
    }

    public int getIsEnterpriseApprovedVoipEnabledEssid() {
        return isEnterpriseApprovedVoipEnabledEssid;
    }

    public int getIsUserApprovedVoipEnabledEssid() {
        return isUserApprovedVoipEnabledEssid;
    }

    public int getIsVoipAllowed() {
        return isVoipAllowed;
    }

    public int getLocalRtpMediaPort() {
        return localRtpMediaPort;
    }

    public int getLocalSipSignalingPort() {
        return localSipSignalingPort;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrimSipDomainName() {
        return primSipDomainName;
    }

    public String getPrimSipHostname() {
        return primSipHostname;
    }

    public String getPrimSipRealm() {
        return primSipRealm;
    }

    public int getPrimSipRegistrationTimeout() {
        return primSipRegistrationTimeout;
    }

    public String getPrimSipServerIPAddr() {
        return primSipServerIPAddr;
    }

    public int getPrimSipServerPort() {
        return primSipServerPort;
    }

    public String getPrimSipServerTransport() {
        return primSipServerTransport;
    }

    public String getSipAuthUserId() {
        return sipAuthUserId;
    }

    public int getSipServerType() {
        return sipServerType;
    }

    public int getUserGroupId() {
        return userGroupId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserPstn() {
        return userPstn;
    }

    public String getVoiceMailAddr() {
        return voiceMailAddr;
    }

    public String getVoiceMailPassword() {
        return voiceMailPassword;
    }

    public String getVoiceMailUserId() {
        return voiceMailUserId;
    }
}
