package net.rim.protocol.servicebookpusher.runnable;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.servicebookpusher.logging.SBPusherLogger;
import net.rim.protocol.servicebookpusher.packet.SBpacket;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTDatatacNetworkIDList;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTDatatacPriorityEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTDatatacTransportProtocolIdEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTDatatcUserHeaderLengthEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTGprsAPNEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTGprsIPv4AddressListEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTGprsQualityOfServiceEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTGprsUDPPortsListEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTLoadSharingEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTMobitexFstListEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTMobitexHPIDValueEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTMobitexRadioNetworkIdEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTNetworkNameEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HRTWirelessNetworkEntry;
import net.rim.protocol.servicebookpusher.packet.hrt.HostRoutingTable;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBApplicationData;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBCAAddressEntry;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBCAPortEntry;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBCARealmEntry;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBCertificateIDEntry;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBCompressionModeEntry;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBContentIdentifier;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBEncryptionMode;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBHandelKeyDataEntry;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBHostRoutingInformationEntry;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBServiceDescriptionEntry;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBServiceKeyDataEntry;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBServiceNameEntry;
import net.rim.protocol.servicebookpusher.packet.sbentry.SBUidEntry;
import net.rim.service.ServicePipes;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.web.server.service.sbp.SBPConstants;

/**
* Base class for a service book pusher session with the carrier.
* Creates service book packets for the content types it supports (transport or browser config).
*/
public abstract class SBPProtocolSession implements SBPConstants {

    /**
    * PIN list shared by all sessions.
    */
    protected static Hashtable pinNumbersList = null;

    /**
    * Notifying URL list shared by all sessions.
    */
    protected static Hashtable notifyingUrlsList = null;

    /**
    * ServicePipes object which represents a session with the Carrier.
    */
    protected ServicePipes carrierServicePipes = null;

    /**
    * Set when the session ends.
    */
    protected boolean endOfSession = false;

    /**
    * Notifier used by this session.
    */
    private SBPProtocolNotifyClients notifier = null;

    /**
    * Constructs a SBPProtocolSession with the specified arguments.<br>
    * @param a_carrierServicePipes ServicePipes to the Carrier connection.
    * @param a_notifier The notifier for this session.
    */
    public SBPProtocolSession(ServicePipes a_carrierServicePipes, SBPProtocolNotifyClients a_notifier) {
        // The shared static tables are created once by the first session and kept by later ones,
        // so entries added through an earlier session stay reachable through getPinNumbersList
        // and getNotifyingUrlsList.
        synchronized (SBPProtocolSession.class) {
            if (pinNumbersList == null) {
                pinNumbersList = new Hashtable();
            }
            if (notifyingUrlsList == null) {
                notifyingUrlsList = new Hashtable();
            }
        }
        carrierServicePipes = a_carrierServicePipes;
        notifier = a_notifier;
    }

    /**
    * Informs callers of a Datagram as being successfully or unsuccessfully sent.
    * @param a_datagramId The datagram id.
    * @param a_statusCode The transfer status code; success or failure.
    */
    public abstract void datagramStatus(Integer a_datagramId, Byte a_statusCode);

    /**
    * Creates a SBPusher packet from the preset <b>profile</b> of service book variables
    * corresponding to the parameters.
    * @param a_contentID the SB Content ID to build in the packet.
    * @param a_serviceName the SB UID to build in the packet, or null for the configured default.
    * @param a_profileID the profile for use in creating the packet.
    * @param a_encryption_mode the Encryption Mode.
    * @param a_compression_mode the Compression Mode.
    * @return newSBpacket the created SBPusher packet.
    */
    static SBpacket createSBPacket(String a_contentID, String a_serviceName, int a_profileID,
                                                                                    int a_encryption_mode, int a_compression_mode) {
        SBpacket newSBpacket = null;
        // Only profile 3 loads values from a file. Any other profile starts from an empty property
        // set, so the builder falls back to its own defaults.
        Properties a_sbProperty = createSBProperty(a_profileID);

        // if encryption/compression mode is specified, override the information from the default profile
        if (a_encryption_mode > 0) {
            a_sbProperty.setProperty("servicebook.EncryptionMode", String.valueOf(a_encryption_mode));
        }
        if (a_compression_mode > 0) {
            a_sbProperty.setProperty("servicebook.CompressionMode", String.valueOf(a_compression_mode));
        }

        // a_contentID must not be null, since equals is called on it before any check.
        if (a_contentID.equals("IPPP")) {
            // create IPPP Transport packet
            newSBpacket = createSBMDSPacketTransport(a_sbProperty, a_serviceName);
        } else {
            // create IPPP Transport packet
            newSBpacket = createSBMDSPacketTransport(a_sbProperty, a_serviceName);
        }
        return newSBpacket;
    }

    /**
    * Creates a SBPusher packet from the given <b>Property</b> corresponding to the parameters.
    * @param a_cidString the SB Content ID to build in the packet.
    * @param a_sbPushProperties The service book information to build into the packet.
    * @return newSBpacket the created SBPusher packet, or null for an unsupported content ID.
    */
    public static SBpacket createSBPacket(String a_cidString, Properties a_sbPushProperties) {
        SBpacket newSBpacket = null;
        // A null a_cidString throws NullPointerException here. Any content ID other than the four
        // listed yields null.
        if (a_cidString.equals("IPPP") || a_cidString.equals("SMP") ||
                a_cidString.equals("OTAKEYGEN")) {
            newSBpacket = createSBPacketTransport(a_sbPushProperties);
        } else if (a_cidString.equals("BrowserConfig")) {
            newSBpacket = createSBPacketBrowserConfig(a_sbPushProperties);
        }
        return newSBpacket;
    }

    /**
    * Creates a SB packet suitable for declaring a browser.
    * @param a_sbPushProperties The push property.
    * @return A SB packet, or null on failure.
    */
    private static SBpacket createSBPacketBrowserConfig(Properties a_sbPushProperties) {
        SBpacket bcPacket = null;
        try {
            bcPacket = new SBpacket(16);

            bcPacket.addSBEntry(new SBServiceNameEntry(a_sbPushProperties.getProperty("ServiceName")));
            bcPacket.addSBEntry(new SBUidEntry(a_sbPushProperties.getProperty("UID")));
            bcPacket.addSBEntry(new SBContentIdentifier(a_sbPushProperties.getProperty("CID")));
            bcPacket.addSBEntry(new SBCompressionModeEntry(a_sbPushProperties.getProperty("CompressionMode",
                                                                "1")));
            bcPacket.addSBEntry(new SBEncryptionMode(a_sbPushProperties.getProperty("EncryptionMode", "1")));
            bcPacket.addSBEntry(new SBServiceDescriptionEntry(a_sbPushProperties.getProperty("ServiceDesc")));

            // Every numeric property below is required. Integer.parseInt throws
            // NumberFormatException on a missing (null) or non-numeric value, which drops the
            // whole packet and logs SBPUSH_PARAMETER_INVALID. The transport passed is always
            // "IPPP", whatever the CID property holds.
            byte[] theBrowserDataEnc = BrowserConfigProperty.getEncodedData(a_sbPushProperties.getProperty("DefaultURL"),
                                            Integer.parseInt(a_sbPushProperties.getProperty("StartupPageValue")),
                                            "IPPP", a_sbPushProperties.getProperty("UID"),
                                            Integer.parseInt(a_sbPushProperties.getProperty("ConfigValuesEditable")),
                                            Integer.parseInt(a_sbPushProperties.getProperty("Timeout")),
                                            Integer.parseInt(a_sbPushProperties.getProperty("ConstrainedNavigation")),
                                            Integer.parseInt(a_sbPushProperties.getProperty("ConstrainedContentMode")),
                                            Integer.parseInt(a_sbPushProperties.getProperty("ContentMode")),
                                            Integer.parseInt(a_sbPushProperties.getProperty("EmulationMode")),
                                            a_sbPushProperties.getProperty("RibbonTitle"),
                                            Integer.parseInt(a_sbPushProperties.getProperty("ConfigType")), null,
                                            Integer.parseInt(a_sbPushProperties.getProperty("ShowImages")),
                                            Integer.parseInt(a_sbPushProperties.getProperty("ShowImagesPlaceholder")),
                                            Integer.parseInt(a_sbPushProperties.getProperty("AutoStart")),
                                            Integer.parseInt(a_sbPushProperties.getProperty("BrandingIcon")));

            bcPacket.addSBEntry(new SBApplicationData(theBrowserDataEnc));
            return bcPacket;
        }
        // if an exception is thrown
        catch (NumberFormatException nfe) {
            // log the exception
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("SBPUSH_PARAMETER_INVALID"));
        } catch (Throwable e) {
            SBPusherLogger.logStackTraceOfThrowable(e);
        }
        // Reached only after an exception, so callers must expect null.
        return null;
    }

    /**
    * Creates a SB packet suitable for IPPP or SMP.
    * @param a_sbPushProperties The push property.
    * @return A SB packet, or null on failure.
    */
    private static SBpacket createSBPacketTransport(Properties a_sbPushProperties) {
        SBpacket tPacket = null;
        try {
            tPacket = new SBpacket(16);
            // Entries are added in a fixed order. The modes default to "1" and the CA, key and
            // description values to "". ServiceName, UID and CID have no default.
            tPacket.addSBEntry(new SBServiceNameEntry(a_sbPushProperties.getProperty("ServiceName")));
            tPacket.addSBEntry(new SBUidEntry(a_sbPushProperties.getProperty("UID")));
            tPacket.addSBEntry(new SBContentIdentifier(a_sbPushProperties.getProperty("CID")));
            tPacket.addSBEntry(new SBCompressionModeEntry(a_sbPushProperties.getProperty("CompressionMode", "1")));
            tPacket.addSBEntry(new SBEncryptionMode(a_sbPushProperties.getProperty("EncryptionMode", "1")));
            tPacket.addSBEntry(new SBCARealmEntry(a_sbPushProperties.getProperty("CARealm", "")));
            tPacket.addSBEntry(new SBCAAddressEntry(a_sbPushProperties.getProperty("CAAddress", "")));
            tPacket.addSBEntry(new SBCAPortEntry(a_sbPushProperties.getProperty("CAPort", "")));
            tPacket.addSBEntry(new SBCertificateIDEntry(a_sbPushProperties.getProperty("CertificateID", "")));
            tPacket.addSBEntry(new SBServiceKeyDataEntry(a_sbPushProperties.getProperty("ServiceKeyData", "")));
            tPacket.addSBEntry(new SBHandelKeyDataEntry(a_sbPushProperties.getProperty("HandleKeyData", "")));

            tPacket.addSBEntry(new SBServiceDescriptionEntry(a_sbPushProperties.getProperty("ServiceDesc", "")));

            // CID must be present: a null value throws here, and the outer catch turns the result
            // into null. A non-numeric IPPPType also fails here, outside the inner try, with the
            // same result. IPPPType 0 or -1 omits the application data. An absent IPPPType counts
            // as 1 and includes it.
            if (a_sbPushProperties.getProperty("CID").equals("IPPP") &&
                    (Integer.parseInt(a_sbPushProperties.getProperty("IPPPType", Integer.toString(1)))
                        != 0) &&
                    (Integer.parseInt(a_sbPushProperties.getProperty("IPPPType", Integer.toString(1)))
                        != -1)) {
                try {
                    // Defaults when absent are data size 1024, timeout 120000, cache 100, queue
                    // 100 and pending 10. A bad value here is only logged, and the packet is still
                    // returned without application data.
                    byte[] theDataEnc = IPPPAppData.getEncodedData(Integer.parseInt(a_sbPushProperties.getProperty("IPPPDataSize",
                                                Integer.toString(1024))),
                                                Integer.parseInt(a_sbPushProperties.getProperty("IPPPTimeout", "120000")),
                                                Integer.parseInt(a_sbPushProperties.getProperty("MaximumCacheSize", "100")),
                                                Integer.parseInt(a_sbPushProperties.getProperty("MaximumQueueSize", "100")),
                                                Integer.parseInt(a_sbPushProperties.getProperty("MaximumPendingSize", "10")),
                                                Integer.parseInt(a_sbPushProperties.getProperty("IPPPType", Integer.toString(1))));
                    tPacket.addSBEntry(new SBApplicationData(theDataEnc));
                } catch (NumberFormatException e) {
                    // log the exception
                    SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("SBPUSH_PARAMETER_INVALID"));
                }
            } else if (a_sbPushProperties.getProperty("CID").equals("SMP")) {
                String smpUID = a_sbPushProperties.getProperty("IMUID");
                String smpPriority = a_sbPushProperties.getProperty("Priority");
                try {
                    // A null IMUID and Priority encode to an empty array, so no application data
                    // entry is added. A non-numeric Priority is logged and skipped. An IOException
                    // from an oversized encoding is not caught here and makes the whole result
                    // null.
                    byte[] theDataEnc = SMPAppData.getEncodedData(smpUID, smpPriority);
                    if (theDataEnc != null && theDataEnc.length > 0) {
                        tPacket.addSBEntry(new SBApplicationData(theDataEnc));
                    }
                } catch (NumberFormatException e) {
                    // log the exception
                    SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("SBPUSH_PARAMETER_INVALID"));
                }
            }
            // RegistrationProtocol.Version defaults to 0x20 if not set
            ByteArrayOutputStream a_sbEntryBytes = new ByteArrayOutputStream();
            // An absent and an empty value both mean protocol "0x20".
            String registrationProtocol = a_sbPushProperties.getProperty("RegistrationProtocol.Version", "");
            if (registrationProtocol.equals("")) {
                registrationProtocol = "0x20"; // the default value for this property.
            }
            // Byte.decode accepts hex or decimal, so "0x20" writes the single byte 32. A value
            // above 127, such as "0x80", throws NumberFormatException, and the outer catch returns
            // null.
            a_sbEntryBytes.write(Byte.decode(registrationProtocol).intValue());

            // servicebook.RegistrationInformationPacket for registration protocol 0x20
            String registrationInformationPacket = a_sbPushProperties.getProperty("servicebook.RegistrationInformationPacket",
                    "");
            // The "0x08" default applies only when the version string is exactly "0x20". An
            // equivalent spelling such as "32" does not match. For any other version, an absent
            // value writes no second byte.
            if (registrationProtocol.equals("0x20") && registrationInformationPacket.equals("")) {
                registrationInformationPacket = "0x08"; // the default value for this property.
            }
            if (!registrationInformationPacket.equals("")) {
                a_sbEntryBytes.write(Byte.decode(registrationInformationPacket).intValue());
            }

            HostRoutingTable hrt;

            // Integer.decode accepts decimal or 0x-prefixed hex. Zero or a negative count skips
            // the loop. Tables are numbered from 1 up to this count.
            int numberOfHRT = Integer.decode(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.NumberOfHRT",
                                            "0")).intValue();
            for (int i = 1; i <= numberOfHRT; i++) {
                // for registration protocol 0x30, each table is preceded by a 0x40 byte and its length
                if (registrationProtocol.equals("0x30")) {
                    // The 0x40 marker and the length byte below are written only when the version
                    // string is exactly "0x30".
                    a_sbEntryBytes.write(0x40);
                }

                // The network provider code is read outside the inner try. An absent or empty
                // value makes Byte.decode throw, which abandons the whole packet rather than just
                // this table. The property key is used exactly as spelled.
                hrt = new HostRoutingTable(Byte.decode(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].NetworkPorviderCode",
                                                "")));

                try {
                    // All fourteen entries are added for every table in this order, each
                    // defaulting to "" when its property is absent.
                    hrt.addEntry(new HRTWirelessNetworkEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].WirelessNetwork",
                                                "")));
                    hrt.addEntry(new HRTNetworkNameEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].NetworkName",
                                                "")));
                    hrt.addEntry(new HRTLoadSharingEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].LoadSharing",
                                                "")));
                    hrt.addEntry(new HRTMobitexHPIDValueEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Mobitex.HPIDValue",
                                                "")));
                    hrt.addEntry(new HRTMobitexFstListEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Mobitex.FSTList",
                                                "")));
                    hrt.addEntry(new HRTMobitexRadioNetworkIdEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Mobitex.RadioNetworkId",
                                                "")));
                    hrt.addEntry(new HRTDatatcUserHeaderLengthEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Datatac.UserHeaderLength",
                                                "")));
                    hrt.addEntry(new HRTDatatacPriorityEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Datatac.Priority",
                                                "")));
                    hrt.addEntry(new HRTDatatacNetworkIDList(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Datatac.NetworkIDList",
                                                "")));
                    hrt.addEntry(new HRTDatatacTransportProtocolIdEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Datatac.TransportProtocolId",
                                                "")));
                    hrt.addEntry(new HRTGprsAPNEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Gprs.APN",
                                                "")));
                    hrt.addEntry(new HRTGprsIPv4AddressListEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Gprs.IPv4AddressList",
                                                "")));
                    hrt.addEntry(new HRTGprsUDPPortsListEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Gprs.UDPPortsList",
                                                "")));
                    hrt.addEntry(new HRTGprsQualityOfServiceEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Gprs.QualityOfService",
                                                "")));

                    // for registration protocol 0x30, write the length of the table
                    if (registrationProtocol.equals("0x30")) {
                        // The length is the table's byte count plus 3, so a 40-byte table writes
                        // 43. write(int) keeps only the low 8 bits, so a sum above 255 is stored
                        // modulo 256.
                        a_sbEntryBytes.write(hrt.asByteArray().length + 3);
                    }

                    hrt.writeToStream(a_sbEntryBytes);
                } catch (Throwable e) {
                    // A table that fails to build is logged and skipped, and the loop goes on with
                    // the next table.
                    SBPusherLogger.logStackTraceOfThrowable(e);
                }
            }
            // write terminating zero
            a_sbEntryBytes.write(0);
            // The version byte, information byte, tables and terminating zero are attached only
            // when NumberOfHRT is positive. Otherwise the packet carries no routing entry.
            if (numberOfHRT > 0) {
                tPacket.addSBEntry(new SBHostRoutingInformationEntry(a_sbEntryBytes.toByteArray()));
            }
            return tPacket;
        } catch (Throwable e) {
            // Any other failure discards the partly built packet, including a missing CID, a bad
            // version byte or a missing provider code.
            SBPusherLogger.logStackTraceOfThrowable(e);
            return null;
        }
    }

    /**
    * Creates a SBPusher packet from the preset <b>profile</b> of service book variables
    * corresponding to the parameters.
    * @param profileID the profile for use in creating the packet.
    * @param encryption_mode the Encryption Mode.
    * @param compression_mode the Compression Mode.
    * @param serviceName the owner UID, or null for the public MDS configuration.
    * @return newSBpacket the created SBPusher packet.
    */
    static SBpacket createSBPacketBrowserConfig(int profileID, int encryption_mode, int compression_mode, String serviceName) {
        SBpacket newSBpacket = null;
        // Same profile handling as createSBPacket: only profile 3 reads the file, and only
        // positive modes are written into the properties.
        Properties a_sbProperty = createSBProperty(profileID);

        // if encryption/compression mode is specified, override the information from the default profile
        if (encryption_mode > 0) {
            a_sbProperty.setProperty("servicebook.EncryptionMode", String.valueOf(encryption_mode));
        }
        if (compression_mode > 0) {
            a_sbProperty.setProperty("servicebook.CompressionMode", String.valueOf(compression_mode));
        }

        // create MDS Browser Config packet
        newSBpacket = createSBPacketMDSBrowserConfig(a_sbProperty, serviceName);
        return newSBpacket;
    }

    /**
    * Creates a SB packet suitable for MDS IPPP Transport declarations.
    * @param a_sbPushProperties The push property.
    * @param uid The service UID
    * @return A SB packet, or null on failure.
    */
    private static SBpacket createSBMDSPacketTransport(Properties a_sbPushProperties, String uid) {
        SBpacket tPacket = null;
        try {
            tPacket = new SBpacket(16);
            // Service name and description are always "Internet". Only the modes, CA, key and
            // routing values come from the properties, under keys prefixed with "servicebook.".
            tPacket.addSBEntry(new SBServiceNameEntry("Internet"));
            if (uid == null) {
                // A null uid falls back to SRP.UID from the public properties, or "" when that is
                // unset.
                tPacket.addSBEntry(new SBUidEntry(RimPublicProperties.getInstance().getProperty("SRP.UID", "")));
            } else {
                tPacket.addSBEntry(new SBUidEntry(uid));
            }
            tPacket.addSBEntry(new SBContentIdentifier("IPPP"));
            tPacket.addSBEntry(new SBCompressionModeEntry(a_sbPushProperties.getProperty("servicebook.CompressionMode",
                                                                "1")));
            tPacket.addSBEntry(new SBEncryptionMode(a_sbPushProperties.getProperty("servicebook.EncryptionMode", "1")));
            tPacket.addSBEntry(new SBCARealmEntry(a_sbPushProperties.getProperty("servicebook.CARealm", "")));
            tPacket.addSBEntry(new SBCAAddressEntry(a_sbPushProperties.getProperty("servicebook.CAAddress", "")));
            tPacket.addSBEntry(new SBCAPortEntry(a_sbPushProperties.getProperty("servicebook.CAPort", "")));
            tPacket.addSBEntry(new SBCertificateIDEntry(a_sbPushProperties.getProperty("servicebook.CertificateID", "")));
            tPacket.addSBEntry(new SBServiceKeyDataEntry(a_sbPushProperties.getProperty("servicebook.ServiceKeyData", "")));
            tPacket.addSBEntry(new SBHandelKeyDataEntry(a_sbPushProperties.getProperty("servicebook.HandleKeyData", "")));

            tPacket.addSBEntry(new SBServiceDescriptionEntry("Internet"));

            // RegistrationProtocol.Version defaults to 0x20 if not set
            ByteArrayOutputStream a_sbEntryBytes = new ByteArrayOutputStream();
            // Registration bytes and routing tables follow the same layout and defaults as in
            // createSBPacketTransport. Here the version key carries the "servicebook." prefix.
            String registrationProtocol = a_sbPushProperties.getProperty("servicebook.RegistrationProtocol.Version", "");
            if (registrationProtocol.equals("")) {
                registrationProtocol = "0x20"; // the default value for this property.
            }
            a_sbEntryBytes.write(Byte.decode(registrationProtocol).intValue());

            // servicebook.RegistrationInformationPacket for registration protocol 0x20
            String registrationInformationPacket = a_sbPushProperties.getProperty("servicebook.RegistrationInformationPacket",
                    "");
            if (registrationProtocol.equals("0x20") && registrationInformationPacket.equals("")) {
                registrationInformationPacket = "0x08"; // the default value for this property.
            }
            if (!registrationInformationPacket.equals("")) {
                a_sbEntryBytes.write(Byte.decode(registrationInformationPacket).intValue());
            }
            HostRoutingTable hrt;

            int numberOfHRT = Integer.decode(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.NumberOfHRT",
                                            "0")).intValue();
            for (int i = 1; i <= numberOfHRT; i++) {
                // for registration protocol 0x30, each table is preceded by a 0x40 byte and its length
                if (registrationProtocol.equals("0x30")) {
                    a_sbEntryBytes.write(0x40);
                }

                // As in createSBPacketTransport, a missing provider code aborts the whole packet,
                // while a failure inside the inner try skips only this table.
                hrt = new HostRoutingTable(Byte.decode(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].NetworkPorviderCode",
                                                "")));

                try {
                    hrt.addEntry(new HRTWirelessNetworkEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].WirelessNetwork",
                                                "")));
                    hrt.addEntry(new HRTNetworkNameEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].NetworkName",
                                                "")));
                    hrt.addEntry(new HRTLoadSharingEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].LoadSharing",
                                                "")));
                    hrt.addEntry(new HRTMobitexHPIDValueEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Mobitex.HPIDValue",
                                                "")));
                    hrt.addEntry(new HRTMobitexFstListEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Mobitex.FSTList",
                                                "")));
                    hrt.addEntry(new HRTMobitexRadioNetworkIdEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Mobitex.RadioNetworkId",
                                                "")));
                    hrt.addEntry(new HRTDatatcUserHeaderLengthEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Datatac.UserHeaderLength",
                                                "")));
                    hrt.addEntry(new HRTDatatacPriorityEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Datatac.Priority",
                                                "")));
                    hrt.addEntry(new HRTDatatacNetworkIDList(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Datatac.NetworkIDList",
                                                "")));
                    hrt.addEntry(new HRTDatatacTransportProtocolIdEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Datatac.TransportProtocolId",
                                                "")));
                    hrt.addEntry(new HRTGprsAPNEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Gprs.APN",
                                                "")));
                    hrt.addEntry(new HRTGprsIPv4AddressListEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Gprs.IPv4AddressList",
                                                "")));
                    hrt.addEntry(new HRTGprsUDPPortsListEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Gprs.UDPPortsList",
                                                "")));
                    hrt.addEntry(new HRTGprsQualityOfServiceEntry(a_sbPushProperties.getProperty("servicebook.HostRoutingInformation.Table[" + i + "].Gprs.QualityOfService",
                                                "")));

                    // for registration protocol 0x30, write the length of the table
                    if (registrationProtocol.equals("0x30")) {
                        // The table length plus 3, truncated to its low 8 bits by write(int).
                        a_sbEntryBytes.write(hrt.asByteArray().length + 3);
                    }

                    hrt.writeToStream(a_sbEntryBytes);
                } catch (Throwable e) {
                    SBPusherLogger.logStackTraceOfThrowable(e);
                }
            }
            // write terminating zero
            a_sbEntryBytes.write(0);
            if (numberOfHRT > 0) {
                tPacket.addSBEntry(new SBHostRoutingInformationEntry(a_sbEntryBytes.toByteArray()));
            }
            return tPacket;
        } catch (Throwable e) {
            SBPusherLogger.logStackTraceOfThrowable(e);
            return null;
        }
    }

    /**
    * Creates a SB packet suitable for MDS Browser config declarations.
    * @param a_sbPushProperties The push property.
    * @param uid The owner UID
    * @return A SB packet, or null on failure.
    */
    private static SBpacket createSBPacketMDSBrowserConfig(Properties a_sbPushProperties, String uid) {
        SBpacket bcPacket = null;
        try {
            bcPacket = new SBpacket(16);

            // Name, UID, content ID and description are fixed strings. Only the compression and
            // encryption modes come from the properties, defaulting to "1".
            bcPacket.addSBEntry(new SBServiceNameEntry("Internet Browser"));
            bcPacket.addSBEntry(new SBUidEntry("Internet Browser"));
            bcPacket.addSBEntry(new SBContentIdentifier("BrowserConfig"));
            bcPacket.addSBEntry(new SBCompressionModeEntry(a_sbPushProperties.getProperty("servicebook.CompressionMode",
                                                                "1")));
            bcPacket.addSBEntry(new SBEncryptionMode(a_sbPushProperties.getProperty("servicebook.EncryptionMode", "1")));
            bcPacket.addSBEntry(new SBServiceDescriptionEntry("Internet Browser Config"));

            byte[] theBrowserDataEnc = null;

            // private MDS configuration when a UID is given
            if (uid != null) {
                theBrowserDataEnc = BrowserConfigProperty.getCardhuPrvMDSEncodedData(uid);
            }
            // otherwise, the public MDS configuration
            else {
                theBrowserDataEnc = BrowserConfigProperty.getPublicMDSEncodedData();
            }
            bcPacket.addSBEntry(new SBApplicationData(theBrowserDataEnc));
            return bcPacket;
        }
        // if an exception is thrown
        catch (NumberFormatException nfe) {
            // log the exception
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("NULL_RESPONSE"));
        } catch (Throwable e) {
            SBPusherLogger.logStackTraceOfThrowable(e);
        }
        return null;
    }

    /**
    * Returns the ServicePipes connection object representing a session.
    * @return The ServicePipes session with the Carrier.
    */
    public ServicePipes getCarrierServicePipes() {
        return carrierServicePipes;
    }

    /**
    * Returns the shared PIN list.
    * @return The PIN list.
    */
    public static Hashtable getPinNumbersList() {
        return pinNumbersList;
    }

    /**
    * Returns the shared notifying URL list.
    * @return The URL list.
    */
    public static Hashtable getNotifyingUrlsList() {
        return notifyingUrlsList;
    }

    /**
    * Creates and returns a SB property (service book) for the given profile.  Only the
    * GPRS profile loads values from a file; other profiles yield an empty property object.
    * @param a_profile The profile ID.
    * @return The created property object.
    */
    protected static Properties createSBProperty(int a_profile) {
        // A new Properties object is built on every call, so overrides set by one caller never
        // reach another packet.
        final Properties a_sbPushProperties = new Properties();
        // read in the service book file for GPRS
        try {
            switch(a_profile) {
                case 3:
                    // The path is relative to the process working directory. A missing or
                    // unreadable file is swallowed by the catch below. The caller then gets empty
                    // or partly loaded properties, and the builders use their own defaults.
                    a_sbPushProperties.load(new FileInputStream("config/servicebook.gprs.property"));
                    break;
                default:
                    break;
            }
        }
        // if the SB config file cannot be loaded
        catch (Exception e) {
            // use empty defaults
        }
        return a_sbPushProperties;
    }

    public SBPProtocolNotifyClients getNotifier() {
        return notifier;
    }
}
