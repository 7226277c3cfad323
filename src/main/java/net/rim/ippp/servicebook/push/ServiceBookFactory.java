/*
 * Builds ServiceBookRecord objects from Properties, which are either loaded per transport from a
 * configuration file or supplied by the caller. Each builder adds a fixed set of identity, mode
 * and certificate attributes, then optionally an application data payload. For the push and IPPP
 * layouts it also adds a host routing information block, assembled byte by byte from numbered
 * routing tables. Subclasses such as the client handler share the static serviceBooks and
 * pendingResponses tables, which the first constructor call creates, and each keeps its own
 * connection context and notifier. Builders log failures and return null instead of throwing, so
 * callers must test the result for null.
 */
package net.rim.ippp.servicebook.push;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.app.core.protocol.mds.handlers.servicebook.PushConstants;
import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.internal.core.services.sbpusher.logging.Log;
import net.rim.ippp.servicebook.attribute.UserHeaderLengthAttribute;
import net.rim.ippp.servicebook.attribute.AttributeGroup;
import net.rim.ippp.servicebook.attribute.MobitexFstAttribute;
import net.rim.ippp.servicebook.attribute.LoadSharingAttribute;
import net.rim.ippp.servicebook.attribute.WirelessNetworkAttribute;
import net.rim.ippp.servicebook.attribute.MobitexHpidAttribute;
import net.rim.ippp.servicebook.attribute.DatatacPriorityEntryAttribute;
import net.rim.ippp.servicebook.attribute.DatatacNetworkIdListAttribute;
import net.rim.ippp.servicebook.attribute.NetworkNameAttribute;
import net.rim.ippp.servicebook.attribute.GprsUdpPortsAttribute;
import net.rim.ippp.servicebook.attribute.GprsApnAttribute;
import net.rim.ippp.servicebook.attribute.GprsIpv4AddressAttribute;
import net.rim.ippp.servicebook.attribute.DatatacTransportProtocolIdAttribute;
import net.rim.ippp.servicebook.attribute.GprsQosAttribute;
import net.rim.ippp.servicebook.attribute.MobitexRadioNetworkIdAttribute;
import net.rim.ippp.protocol.attribute.ContentIdAttribute;
import net.rim.ippp.protocol.attribute.ServiceUidAttribute;
import net.rim.ippp.protocol.attribute.CaRealmAttribute;
import net.rim.ippp.protocol.attribute.AddressEntryAttribute;
import net.rim.ippp.protocol.attribute.ServiceHandleKeyDataAttribute;
import net.rim.ippp.protocol.attribute.CompressionModeAttribute;
import net.rim.ippp.protocol.attribute.ServiceNameAttribute;
import net.rim.ippp.protocol.attribute.ApplicationDataAttribute;
import net.rim.ippp.protocol.attribute.CaPortAttribute;
import net.rim.ippp.protocol.attribute.ServiceHrtAttribute;
import net.rim.ippp.protocol.attribute.CertificateIdAttribute;
import net.rim.ippp.protocol.attribute.ServiceKeyDataAttribute;
import net.rim.ippp.protocol.attribute.ServiceDescriptionAttribute;
import net.rim.ippp.protocol.attribute.EncryptionModeAttribute;
import net.rim.ippp.servicebook2.ServiceBookRecord;
import net.rim.shared.SharedLogger;

public abstract class ServiceBookFactory implements PushConstants {
    /**
     * Shared by all instances and threads; it maps a record id to the record name until
     * writeResponse removes the entry. Hashtable synchronizes each individual call.
     */
    public static Hashtable serviceBooks = null;
    /**
     * Created together with serviceBooks and exposed through getPendingResponses.
     */
    public static Hashtable pendingResponses = null;
    /**
     * The connection whose writer receives the records that subclasses build.
     */
    public ServiceConnection context = null;
    public boolean configured = false;
    /**
     * Receives id registrations and later calls writeResponse back with each record's status.
     */
    private DatagramStatusReader notifier = null;

    public ServiceBookFactory(ServiceConnection sTeamLinkContext,
            DatagramStatusReader e) {
        // Locking on the class makes the lazy creation happen once even when handlers are
        // constructed on several threads; without it, two threads could each replace the other's
        // table.
        synchronized (ServiceBookFactory.class) {
            if (serviceBooks == null)
                serviceBooks = new Hashtable();
            if (pendingResponses == null)
                pendingResponses = new Hashtable();
        }
        this.context = sTeamLinkContext;
        this.notifier = e;
    }

    /**
     * Called with a record id and its delivery status; an implementation sends the result to
     * whoever asked for the record.
     */
    public abstract void writeResponse(Integer integer, Byte status);

    /**
     * Loads the transport's properties, lets positive encryption and compression values override
     * them, and builds an IPPP record. The UID is the given uid, or SRP.UID when uid is null. For
     * example, encryption 2 sets servicebook.EncryptionMode to "2" whatever the file says, while 0
     * keeps the loaded value or the builder default.
     */
    public static ServiceBookRecord createServiceBook(String string, String uid,
            int transport, int encryption, int compression) {
        Properties attributes = loadProperties(transport);
        if (encryption > 0)
            attributes.setProperty("servicebook.EncryptionMode", String.valueOf(encryption));
        if (compression > 0)
            attributes.setProperty("servicebook.CompressionMode", String.valueOf(compression));
        // Every non-null type string leads to buildIpppServiceBook; a null string throws
        // NullPointerException at equals.
        if (string.equals("IPPP"))
            return buildIpppServiceBook(attributes, uid);
        return buildIpppServiceBook(attributes, uid);
    }

    /**
     * Chooses the builder by type name: IPPP, SMP and OTAKEYGEN share the push layout,
     * BrowserConfig gets the browser layout, and anything else gives null. Unlike
     * createServiceBook, the properties here use unprefixed keys such as ServiceName and CID.
     */
    public static ServiceBookRecord buildServiceBook(String string,
            Properties attributes) {
        if (string.equals("IPPP") || string.equals("SMP")
                || string.equals("OTAKEYGEN"))
            return buildPushServiceBook(attributes);
        if (string.equals("BrowserConfig"))
            return buildBrowserServiceBook(attributes);
        return null;
    }

    /**
     * Builds a browser record from identity attributes, modes and application data from
     * BrowserServiceBookEncoder. Every numeric setting is required; a missing one makes
     * Integer.parseInt(null) throw NumberFormatException, which logs the invalid-parameter message
     * and returns null.
     */
    private static ServiceBookRecord buildBrowserServiceBook
        (Properties attributes) {
        try {
            ServiceBookRecord record = new ServiceBookRecord(16);
            record.addEntry(new ServiceNameAttribute
                                (attributes.getProperty("ServiceName")));
            record.addEntry(new ServiceUidAttribute
                                (attributes.getProperty("UID")));
            record.addEntry(new ContentIdAttribute
                                (attributes.getProperty("CID")));
            // Compression and encryption default to "1" when absent. ServiceName, UID, CID and
            // ServiceDesc have no default and pass null to their attributes.
            record.addEntry(new CompressionModeAttribute
                                (attributes.getProperty("CompressionMode",
                                                        "1")));
            record.addEntry(new EncryptionModeAttribute
                                (attributes.getProperty("EncryptionMode",
                                                        "1")));
            record.addEntry(new ServiceDescriptionAttribute
                                (attributes.getProperty("ServiceDesc")));
            // The arguments follow the encoder's parameter order, with "IPPP" fixed in fourth
            // place and null passed between ConfigType and ShowImages.
            byte[] data
                = BrowserServiceBookEncoder.encodeBrowserServiceBook
                      (attributes.getProperty("DefaultURL"),  Integer.parseInt
                           (attributes.getProperty("StartupPageValue")),
                       "IPPP", attributes.getProperty("UID"),
                       Integer.parseInt(attributes
                                            .getProperty("ConfigValuesEditable")),
                       Integer.parseInt(attributes.getProperty("Timeout")),
                       Integer.parseInt(attributes
                                            .getProperty("ConstrainedNavigation")),
                       Integer.parseInt(attributes
                                            .getProperty("ConstrainedContentMode")),
                       Integer.parseInt(attributes.getProperty("ContentMode")),
                       Integer.parseInt(attributes
                                            .getProperty("EmulationMode")),
                       attributes.getProperty("RibbonTitle"),
                       Integer.parseInt(attributes.getProperty("ConfigType")),
                       null,
                       Integer.parseInt(attributes.getProperty("ShowImages")),
                       Integer.parseInt(attributes
                                            .getProperty("ShowImagesPlaceholder")),
                       Integer.parseInt(attributes.getProperty("AutoStart")),
                       Integer.parseInt(attributes.getProperty("BrandingIcon")));
            record.addEntry(new ApplicationDataAttribute
                                (data));
            return record;
        } catch (NumberFormatException exception) {
            SharedLogger.log(4, SharedLogger.getResource
                                    ("SBPUSH_PARAMETER_INVALID"));
        } catch (Throwable throwable) {
            Log.logException(throwable);
        }
        return null;
    }

    /**
     * Builds the push layout shared by IPPP, SMP and OTAKEYGEN: identity, mode and certificate
     * attributes, optional application data chosen by CID, then the host routing block. CID is
     * required; when it is missing, equals throws, and the outer catch logs the exception and
     * returns null.
     */
    private static ServiceBookRecord buildPushServiceBook
        (Properties attributes) {
        try {
            ServiceBookRecord record = new ServiceBookRecord(16);
            record.addEntry(new ServiceNameAttribute
                                (attributes.getProperty("ServiceName")));
            record.addEntry(new ServiceUidAttribute
                                (attributes.getProperty("UID")));
            record.addEntry(new ContentIdAttribute
                                (attributes.getProperty("CID")));
            record.addEntry(new CompressionModeAttribute
                                (attributes.getProperty("CompressionMode",
                                                        "1")));
            record.addEntry(new EncryptionModeAttribute
                                (attributes.getProperty("EncryptionMode",
                                                        "1")));
            // Certificate-related values default to an empty string, so each of these attributes
            // is always added.
            record.addEntry(new CaRealmAttribute
                                (attributes.getProperty("CARealm", "")));
            record.addEntry(new AddressEntryAttribute
                                (attributes.getProperty("CAAddress", "")));
            record.addEntry(new CaPortAttribute
                                (attributes.getProperty("CAPort", "")));
            record.addEntry(new CertificateIdAttribute
                                (attributes.getProperty("CertificateID", "")));
            record.addEntry(new ServiceKeyDataAttribute
                                (attributes.getProperty("ServiceKeyData",
                                                        "")));
            record.addEntry(new ServiceHandleKeyDataAttribute
                                (attributes.getProperty("HandleKeyData", "")));
            record.addEntry(new ServiceDescriptionAttribute
                                (attributes.getProperty("ServiceDesc", "")));
            // The IPPP data block is added only when IPPPType parses to something other than 0 or
            // -1. A missing IPPPType counts as 1, so by default the block is added.
            if (attributes.getProperty("CID").equals("IPPP")
                && Integer.parseInt(attributes.getProperty
                                        ("IPPPType", Integer.toString(1))) != 0
                && Integer.parseInt(attributes.getProperty
                                        ("IPPPType", Integer.toString(1))) != -1) {
                try {
                    // Missing tuning values fall back to 1024, 120000, 100, 100 and 10. A
                    // non-numeric value is caught just below; the record is still returned, only
                    // without application data.
                    byte[] data = ServiceBookEncoder.encodeServiceBook
                                      (Integer.parseInt(attributes.getProperty
                                                            ("IPPPDataSize",
                                                             Integer.toString
                                                                 (1024))),
                                       Integer.parseInt(attributes.getProperty
                                                            ("IPPPTimeout",
                                                             Integer.toString
                                                                 (120000))),
                                       Integer.parseInt(attributes.getProperty
                                                            ("MaximumCacheSize",
                                                             Integer.toString
                                                                 (100))),
                                       Integer.parseInt(attributes.getProperty
                                                            ("MaximumQueueSize",
                                                             Integer.toString
                                                                 (100))),
                                       Integer.parseInt(attributes.getProperty
                                                            ("MaximumPendingSize",
                                                             Integer.toString
                                                                 (10))),
                                       Integer.parseInt(attributes.getProperty
                                                            ("IPPPType",
                                                             Integer.toString
                                                                 (1))));
                    record.addEntry(new ApplicationDataAttribute
                                        (data));
                } catch (NumberFormatException exception) {
                    SharedLogger.log(4, SharedLogger.getResource
                                            ("SBPUSH_PARAMETER_INVALID"));
                }
            } else if (attributes.getProperty("CID").equals("SMP")) {
                // SMP records carry IMUID and Priority encoded by BrowserConfigEncoder; a null or
                // empty result adds no attribute.
                String imuid = attributes.getProperty("IMUID");
                String priority = attributes.getProperty("Priority");
                try {
                    byte[] data = BrowserConfigEncoder.encodeBrowserConfig(imuid,
                                                                           priority);
                    if (data != null && data.length > 0)
                        record.addEntry(new ApplicationDataAttribute
                                            (data));
                } catch (NumberFormatException exception) {
                    SharedLogger.log(4, SharedLogger.getResource
                                            ("SBPUSH_PARAMETER_INVALID"));
                }
            }
            // The host routing block is a version byte, an optional packet-type byte, one encoded
            // group per routing table, then a closing zero byte.
            ByteArrayOutputStream stream
                = new ByteArrayOutputStream();
            // The version key here has no servicebook prefix, while the packet-type and table keys
            // below do.
            String version = attributes.getProperty
                                 ("RegistrationProtocol.Version", "");
            if (version.equals(""))
                version = "0x20";
            // Byte.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x20" writes
            // 32. A value outside -128 to 127, such as "0x80", throws NumberFormatException, and
            // the outer catch then returns null for the whole record.
            stream.write(Byte.decode(version).intValue());
            String packetType
                = attributes.getProperty
                      ("servicebook.RegistrationInformationPacket", "");
            // Only version 0x20 gets a default packet type. For any other version with no packet
            // type set, no packet byte is written.
            if (version.equals("0x20") && packetType.equals(""))
                packetType = "0x08";
            if (!packetType.equals(""))
                stream.write(Byte.decode(packetType).intValue());
            // The table count defaults to 0, which skips the loop. Tables are numbered from 1, so
            // a count of 2 reads Table[1] and Table[2].
            int hrtCount = Integer.decode(attributes.getProperty
                                              ("servicebook.HostRoutingInformation.NumberOfHRT",
                                               "0")).intValue();
            for (int index = 1; index <= hrtCount; index++) {
                // protocol 0x30 prefixes each routing table with a marker byte and its length
                if (version.equals("0x30"))
                    stream.write(64);
                // The provider code is decoded outside the inner try, so a missing or invalid code
                // for any table aborts the whole record rather than just that table.
                AttributeGroup group
                    = new AttributeGroup(Byte.decode
                                             (attributes.getProperty
                                                  ("servicebook.HostRoutingInformation.Table["
                                                   + index
                                                   + "].NetworkPorviderCode", "")).byteValue());
                // A failing attribute is logged and its table's group is left out. With version
                // 0x30, the marker byte written above stays in the stream.
                try {
                    group.addAttribute
                        (new WirelessNetworkAttribute(attributes
                                                          .getProperty("servicebook.HostRoutingInformation.Table["
                                                                       + index
                                                                       + "].WirelessNetwork",
                                                                       "")));
                    group.addAttribute
                        (new NetworkNameAttribute(attributes
                                                      .getProperty("servicebook.HostRoutingInformation.Table["
                                                                   + index
                                                                   + "].NetworkName",
                                                                   "")));
                    group.addAttribute
                        (new LoadSharingAttribute(attributes
                                                      .getProperty("servicebook.HostRoutingInformation.Table["
                                                                   + index
                                                                   + "].LoadSharing",
                                                                   "")));
                    group.addAttribute
                        (new MobitexHpidAttribute(attributes
                                                      .getProperty("servicebook.HostRoutingInformation.Table["
                                                                   + index
                                                                   + "].Mobitex.HPIDValue",
                                                                   "")));
                    group.addAttribute
                        (new MobitexFstAttribute(attributes
                                                     .getProperty("servicebook.HostRoutingInformation.Table["
                                                                  + index
                                                                  + "].Mobitex.FSTList",
                                                                  "")));
                    group.addAttribute
                        (new MobitexRadioNetworkIdAttribute(attributes
                                                                .getProperty("servicebook.HostRoutingInformation.Table["
                                                                             + index
                                                                             + "].Mobitex.RadioNetworkId",
                                                                             "")));
                    group.addAttribute
                        (new UserHeaderLengthAttribute(attributes
                                                           .getProperty("servicebook.HostRoutingInformation.Table["
                                                                        + index
                                                                        + "].Datatac.UserHeaderLength",
                                                                        "")));
                    group.addAttribute
                        (new DatatacPriorityEntryAttribute(attributes
                                                               .getProperty("servicebook.HostRoutingInformation.Table["
                                                                            + index
                                                                            + "].Datatac.Priority",
                                                                            "")));
                    group.addAttribute
                        (new DatatacNetworkIdListAttribute(attributes
                                                               .getProperty("servicebook.HostRoutingInformation.Table["
                                                                            + index
                                                                            + "].Datatac.NetworkIDList",
                                                                            "")));
                    group.addAttribute
                        (new DatatacTransportProtocolIdAttribute(attributes
                                                                     .getProperty("servicebook.HostRoutingInformation.Table["
                                                                                  + index
                                                                                  + "].Datatac.TransportProtocolId",
                                                                                  "")));
                    group.addAttribute
                        (new GprsApnAttribute(attributes
                                                  .getProperty("servicebook.HostRoutingInformation.Table["
                                                               + index
                                                               + "].Gprs.APN",
                                                               "")));
                    group.addAttribute
                        (new GprsIpv4AddressAttribute(attributes
                                                          .getProperty("servicebook.HostRoutingInformation.Table["
                                                                       + index
                                                                       + "].Gprs.IPv4AddressList",
                                                                       "")));
                    group.addAttribute
                        (new GprsUdpPortsAttribute(attributes
                                                       .getProperty("servicebook.HostRoutingInformation.Table["
                                                                    + index
                                                                    + "].Gprs.UDPPortsList",
                                                                    "")));
                    group.addAttribute
                        (new GprsQosAttribute(attributes
                                                  .getProperty("servicebook.HostRoutingInformation.Table["
                                                               + index
                                                               + "].Gprs.QualityOfService",
                                                               "")));
                    // The length byte counts the group plus three, so a 20-byte group writes 23.
                    // write(int) keeps only the low eight bits, so a 300-byte group writes 303 &
                    // 0xFF, which is 47.
                    if (version.equals("0x30"))
                        stream.write(group
                                         .toByteArray().length + 3);
                    group.writeTo(stream);
                } catch (Throwable e) {
                    Log.logException(e);
                }
            }
            // The closing zero byte is written even when there are no tables.
            stream.write(0);
            // With no tables the whole block is dropped, so the version and packet bytes are only
            // sent together with at least one table.
            if (hrtCount > 0)
                record.addEntry(new ServiceHrtAttribute
                                    (stream.toByteArray()));
            return record;
        } catch (Throwable e) {
            Log.logException(e);
            return null;
        }
    }

    /**
     * Loads the transport's properties, applies positive encryption and compression overrides, and
     * builds a browser-configuration record. The string is the URL encoded into that record, or
     * null for the default browser.
     */
    public static ServiceBookRecord createIpppServiceBook
        (int transport, int encryption, int compression,
         String string) {
        Properties attributes = loadProperties(transport);
        if (encryption > 0)
            attributes.setProperty("servicebook.EncryptionMode", String.valueOf(encryption));
        if (compression > 0)
            attributes.setProperty("servicebook.CompressionMode", String.valueOf(compression));
        return buildBrowserConfigServiceBook(attributes, string);
    }

    /**
     * Builds the IPPP record: a fixed name, description and CID, and a UID from the argument or
     * else from SRP.UID, which is empty when unset. Modes and certificate values come from
     * servicebook-prefixed keys, followed by the same routing block as the push layout. Unlike the
     * push layout, it adds no application data.
     */
    private static ServiceBookRecord buildIpppServiceBook
        (Properties attributes, String string) {
        try {
            ServiceBookRecord record = new ServiceBookRecord(16);
            record.addEntry(new ServiceNameAttribute("Internet"));
            if (string == null)
                record
                    .addEntry(new ServiceUidAttribute
                                  (RimPublicProperties.getInstance()
                                       .getProperty("SRP.UID", "")));
            else
                record.addEntry(new ServiceUidAttribute(string));
            record.addEntry(new ContentIdAttribute("IPPP"));
            record.addEntry(new CompressionModeAttribute
                                (attributes.getProperty
                                     ("servicebook.CompressionMode", "1")));
            record.addEntry(new EncryptionModeAttribute
                                (attributes.getProperty
                                     ("servicebook.EncryptionMode", "1")));
            record.addEntry(new CaRealmAttribute
                                (attributes.getProperty
                                     ("servicebook.CARealm", "")));
            record.addEntry(new AddressEntryAttribute
                                (attributes.getProperty
                                     ("servicebook.CAAddress", "")));
            record.addEntry(new CaPortAttribute
                                (attributes.getProperty
                                     ("servicebook.CAPort", "")));
            record.addEntry(new CertificateIdAttribute
                                (attributes.getProperty
                                     ("servicebook.CertificateID", "")));
            record.addEntry(new ServiceKeyDataAttribute
                                (attributes.getProperty
                                     ("servicebook.ServiceKeyData", "")));
            record.addEntry(new ServiceHandleKeyDataAttribute
                                (attributes.getProperty
                                     ("servicebook.HandleKeyData", "")));
            record.addEntry(new ServiceDescriptionAttribute("Internet"));
            ByteArrayOutputStream stream
                = new ByteArrayOutputStream();
            // Here the version key carries the servicebook prefix, unlike in buildPushServiceBook.
            String version
                = attributes.getProperty
                      ("servicebook.RegistrationProtocol.Version", "");
            // Defaults match the push layout: no version means 0x20, and 0x20 with no packet type
            // adds 0x08.
            if (version.equals(""))
                version = "0x20";
            stream.write(Byte.decode(version).intValue());
            String packetType
                = attributes.getProperty
                      ("servicebook.RegistrationInformationPacket", "");
            if (version.equals("0x20") && packetType.equals(""))
                packetType = "0x08";
            if (!packetType.equals(""))
                stream.write(Byte.decode(packetType).intValue());
            int hrtCount = Integer.decode(attributes.getProperty
                                              ("servicebook.HostRoutingInformation.NumberOfHRT",
                                               "0")).intValue();
            for (int index = 1; index <= hrtCount; index++) {
                // protocol 0x30 prefixes each routing table with a marker byte and its length
                if (version.equals("0x30"))
                    stream.write(64);
                // As in the push layout, a missing or invalid provider code aborts the whole
                // record through the outer catch.
                AttributeGroup group
                    = new AttributeGroup(Byte.decode
                                             (attributes.getProperty
                                                  ("servicebook.HostRoutingInformation.Table["
                                                   + index
                                                   + "].NetworkPorviderCode", "")).byteValue());
                // A failing attribute skips only this table's group and is logged; the loop
                // continues with the next index.
                try {
                    group.addAttribute
                        (new WirelessNetworkAttribute(attributes
                                                          .getProperty("servicebook.HostRoutingInformation.Table["
                                                                       + index
                                                                       + "].WirelessNetwork",
                                                                       "")));
                    group.addAttribute
                        (new NetworkNameAttribute(attributes
                                                      .getProperty("servicebook.HostRoutingInformation.Table["
                                                                   + index
                                                                   + "].NetworkName",
                                                                   "")));
                    group.addAttribute
                        (new LoadSharingAttribute(attributes
                                                      .getProperty("servicebook.HostRoutingInformation.Table["
                                                                   + index
                                                                   + "].LoadSharing",
                                                                   "")));
                    group.addAttribute
                        (new MobitexHpidAttribute(attributes
                                                      .getProperty("servicebook.HostRoutingInformation.Table["
                                                                   + index
                                                                   + "].Mobitex.HPIDValue",
                                                                   "")));
                    group.addAttribute
                        (new MobitexFstAttribute(attributes
                                                     .getProperty("servicebook.HostRoutingInformation.Table["
                                                                  + index
                                                                  + "].Mobitex.FSTList",
                                                                  "")));
                    group.addAttribute
                        (new MobitexRadioNetworkIdAttribute(attributes
                                                                .getProperty("servicebook.HostRoutingInformation.Table["
                                                                             + index
                                                                             + "].Mobitex.RadioNetworkId",
                                                                             "")));
                    group.addAttribute
                        (new UserHeaderLengthAttribute(attributes
                                                           .getProperty("servicebook.HostRoutingInformation.Table["
                                                                        + index
                                                                        + "].Datatac.UserHeaderLength",
                                                                        "")));
                    group.addAttribute
                        (new DatatacPriorityEntryAttribute(attributes
                                                               .getProperty("servicebook.HostRoutingInformation.Table["
                                                                            + index
                                                                            + "].Datatac.Priority",
                                                                            "")));
                    group.addAttribute
                        (new DatatacNetworkIdListAttribute(attributes
                                                               .getProperty("servicebook.HostRoutingInformation.Table["
                                                                            + index
                                                                            + "].Datatac.NetworkIDList",
                                                                            "")));
                    group.addAttribute
                        (new DatatacTransportProtocolIdAttribute(attributes
                                                                     .getProperty("servicebook.HostRoutingInformation.Table["
                                                                                  + index
                                                                                  + "].Datatac.TransportProtocolId",
                                                                                  "")));
                    group.addAttribute
                        (new GprsApnAttribute(attributes
                                                  .getProperty("servicebook.HostRoutingInformation.Table["
                                                               + index
                                                               + "].Gprs.APN",
                                                               "")));
                    group.addAttribute
                        (new GprsIpv4AddressAttribute(attributes
                                                          .getProperty("servicebook.HostRoutingInformation.Table["
                                                                       + index
                                                                       + "].Gprs.IPv4AddressList",
                                                                       "")));
                    group.addAttribute
                        (new GprsUdpPortsAttribute(attributes
                                                       .getProperty("servicebook.HostRoutingInformation.Table["
                                                                    + index
                                                                    + "].Gprs.UDPPortsList",
                                                                    "")));
                    group.addAttribute
                        (new GprsQosAttribute(attributes
                                                  .getProperty("servicebook.HostRoutingInformation.Table["
                                                               + index
                                                               + "].Gprs.QualityOfService",
                                                               "")));
                    // Same length rule as the push layout: group size plus three, truncated to
                    // eight bits.
                    if (version.equals("0x30"))
                        stream.write(group
                                         .toByteArray().length + 3);
                    group.writeTo(stream);
                } catch (Throwable e) {
                    Log.logException(e);
                }
            }
            stream.write(0);
            // The routing attribute is added only when at least one table was requested.
            if (hrtCount > 0)
                record.addEntry(new ServiceHrtAttribute
                                    (stream.toByteArray()));
            return record;
        } catch (Throwable e) {
            Log.logException(e);
            return null;
        }
    }

    /**
     * Builds the browser-configuration record with fixed identity strings. The application data
     * encodes the given URL, or the default browser when url is null. A NumberFormatException logs
     * the NULL_RESPONSE resource and returns null; other failures are logged and also return null.
     */
    private static ServiceBookRecord buildBrowserConfigServiceBook
        (Properties attributes, String url) {
        try {
            ServiceBookRecord record = new ServiceBookRecord(16);
            record.addEntry(new ServiceNameAttribute("Internet Browser"));
            // The UID is the same fixed string as the name, so every record built here shares one
            // UID.
            record.addEntry(new ServiceUidAttribute("Internet Browser"));
            record.addEntry(new ContentIdAttribute("BrowserConfig"));
            record.addEntry(new CompressionModeAttribute
                                (attributes.getProperty
                                     ("servicebook.CompressionMode", "1")));
            record.addEntry(new EncryptionModeAttribute
                                (attributes.getProperty
                                     ("servicebook.EncryptionMode", "1")));
            record
                .addEntry(new ServiceDescriptionAttribute
                              ("Internet Browser Config"));
            byte[] data = null;
            if (url != null)
                data = BrowserServiceBookEncoder.encodeForUrl(url);
            else
                data
                    = BrowserServiceBookEncoder.encodeDefaultBrowser();
            record
                .addEntry(new ApplicationDataAttribute(data));
            return record;
        } catch (NumberFormatException numberformatexception) {
            SharedLogger.log(4, SharedLogger.getResource("NULL_RESPONSE"));
        } catch (Throwable exception) {
            Log.logException(exception);
        }
        return null;
    }

    public ServiceConnection getContext() {
        return this.context;
    }

    /**
     * Returns the shared table itself, so changes made through it are seen by every handler.
     */
    public static Hashtable getServiceBooks() {
        return serviceBooks;
    }

    public static Hashtable getPendingResponses() {
        return pendingResponses;
    }

    /**
     * Always returns a Properties object, possibly empty. Transports other than 3 skip loading and
     * rely on the builders' defaults, and a missing or unreadable file is ignored. The path is
     * resolved against the process working directory, and a load that fails partway keeps the
     * entries read so far.
     */
    public static Properties loadProperties(int transport) {
        Properties attributes = new Properties();
        try {
            // only transport 3 has a configuration file
            switch (transport) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                attributes.load(new FileInputStream
                                    ("config/servicebook.gprs.property"));
                break;
            }
        } catch (Exception exception) {
            /* empty */
        }
        return attributes;
    }

    public DatagramStatusReader getNotifier() {
        return this.notifier;
    }
}
