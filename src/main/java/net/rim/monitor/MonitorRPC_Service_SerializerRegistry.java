/*
 * Builds a JAX-RPC type mapping registry for the monitor service's SOAP 1.1 encoded messages. It
 * pairs each Java class with its XML type in the urn:net_rim_monitor namespace and with one
 * serializer. getRegistry starts from the library's standard registry and adds fourteen entries to
 * the SOAP 1.1 encoding mapping: the request and response wrappers, the data types, and their
 * arrays. Classes are resolved by name on first use and kept in static fields, so every later
 * registration reuses them. A missing class ends the build with a NoClassDefFoundError.
 */
package net.rim.monitor;

import com.sun.xml.rpc.client.BasicService;
import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.ObjectArraySerializer;
import com.sun.xml.rpc.encoding.ReferenceableSerializerImpl;
import com.sun.xml.rpc.encoding.SerializerConstants;
import com.sun.xml.rpc.encoding.SingletonDeserializerFactory;
import com.sun.xml.rpc.encoding.SingletonSerializerFactory;
import com.sun.xml.rpc.soap.SOAPVersion;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

/**
 * Supplies a fresh registry on each call; nothing is kept between calls apart from the cached
 * Class references.
 */
public class MonitorRPC_Service_SerializerRegistry implements SerializerConstants {

    /**
     * Each call builds new serializer instances and a new registry. Every entry goes into the SOAP
     * 1.1 encoding mapping; the SOAP 1.2 and empty-URI mappings are left as the standard registry
     * built them.
     */
    public TypeMappingRegistry getRegistry() {

        // The standard registry already maps the built-in XML Schema and SOAP types, so only this
        // service's own types are added below.
        TypeMappingRegistry registry = BasicService.createStandardTypeMappingRegistry();

        registry.getTypeMapping("http://www.w3.org/2002/06/soap-encoding");
        // mapping_2 receives every registration in this method, so these types can be encoded only
        // under the SOAP 1.1 encoding style.
        TypeMapping  mapping_2 = registry.getTypeMapping("http://schemas.xmlsoap.org/soap/encoding/");
        registry.getTypeMapping("");

        // These three variables are reused by each qname, serializer and wrapper step that
        // follows; each step overwrites them before they are read.
        QName qname = null;
        CombinedSerializer serializer = null;
        ReferenceableSerializerImpl referenceSer = null;
        qname = new QName("urn:net_rim_monitor","postStatsResponse");
        // The request and response wrappers pass false as the second serializer flag and as the
        // wrapper's first flag, while the data types and arrays pass true for both, so the two
        // groups are encoded differently.
        serializer = new MonitorRPC_postStats_ResponseStruct2_SOAPSerializer(qname, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        referenceSer = new ReferenceableSerializerImpl(false, serializer, SOAPVersion.SOAP_11);
        // The ternary resolves the class only while the static field is null and stores it, so
        // later registrations of the same class skip Class.forName.
        registerSerializer(mapping_2, postStatsResponseStructClass == null ? (postStatsResponseStructClass = classForName("net.rim.monitor.MonitorRPC_postStats_ResponseStruct2")) : postStatsResponseStructClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","postStats");
        serializer = new MonitorRPC_postStats_RequestStruct2_SOAPSerializer(qname, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        referenceSer = new ReferenceableSerializerImpl(false, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, postStatsRequestStructClass == null ? (postStatsRequestStructClass = classForName("net.rim.monitor.MonitorRPC_postStats_RequestStruct2")) : postStatsRequestStructClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","ArrayOfstring");
        // A string array is written as item elements with no namespace, each typed as an XML
        // Schema string. Its element class is resolved and cached just like the array class.
        serializer = new ObjectArraySerializer(qname, true, true, "http://schemas.xmlsoap.org/soap/encoding/", new QName("","item"), SchemaConstants.QNAME_TYPE_STRING, stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, 1, null, SOAPVersion.SOAP_11);
        referenceSer = new ReferenceableSerializerImpl(true, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","getStatistics");
        serializer = new MonitorRPC_getStatistics_RequestStruct2_SOAPSerializer(qname, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        referenceSer = new ReferenceableSerializerImpl(false, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, getStatisticsRequestStructClass == null ? (getStatisticsRequestStructClass = classForName("net.rim.monitor.MonitorRPC_getStatistics_RequestStruct2")) : getStatisticsRequestStructClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","ArrayOfStatisticsSnapshot");
        // The element class comes from the same statisticsSnapshotClass cache that the
        // StatisticsSnapshot registration and the two-dimensional array registration use. Only the
        // first of the three calls loads it.
        serializer = new ObjectArraySerializer(qname, true, true, "http://schemas.xmlsoap.org/soap/encoding/", new QName("","item"), new QName("urn:net_rim_monitor","StatisticsSnapshot"), statisticsSnapshotClass == null ? (statisticsSnapshotClass = classForName("net.rim.monitor.StatisticsSnapshot")) : statisticsSnapshotClass, 1, null, SOAPVersion.SOAP_11);
        referenceSer = new ReferenceableSerializerImpl(true, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, statisticsSnapshotArrayClass == null ? (statisticsSnapshotArrayClass = classForName("[Lnet.rim.monitor.StatisticsSnapshot;")) : statisticsSnapshotArrayClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","StatisticsSnapshot");
        // StatisticsSnapshot is registered with its own serializer as well as being the element
        // type of the two array entries around it.
        serializer = new StatisticsSnapshot_SOAPSerializer(qname, true, true, "http://schemas.xmlsoap.org/soap/encoding/");
        referenceSer = new ReferenceableSerializerImpl(true, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, statisticsSnapshotClass == null ? (statisticsSnapshotClass = classForName("net.rim.monitor.StatisticsSnapshot")) : statisticsSnapshotClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","getStatisticsHistory");
        serializer = new MonitorRPC_getStatisticsHistory_RequestStruct2_SOAPSerializer(qname, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        referenceSer = new ReferenceableSerializerImpl(false, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, getStatisticsHistoryRequestStructClass == null ? (getStatisticsHistoryRequestStructClass = classForName("net.rim.monitor.MonitorRPC_getStatisticsHistory_RequestStruct2")) : getStatisticsHistoryRequestStructClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","Alert");
        serializer = new Alert_SOAPSerializer(qname, true, true, "http://schemas.xmlsoap.org/soap/encoding/");
        referenceSer = new ReferenceableSerializerImpl(true, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, alertClass == null ? (alertClass = classForName("net.rim.monitor.Alert")) : alertClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","ArrayOfArrayOfStatisticsSnapshot");
        // The integer just before null matches the array's dimension: 2 here, for the class
        // [[Lnet.rim.monitor.StatisticsSnapshot;, and 1 for every one-dimensional array entry. The
        // element type stays StatisticsSnapshot, not ArrayOfStatisticsSnapshot.
        serializer = new ObjectArraySerializer(qname, true, true, "http://schemas.xmlsoap.org/soap/encoding/", new QName("","item"), new QName("urn:net_rim_monitor","StatisticsSnapshot"), statisticsSnapshotClass == null ? (statisticsSnapshotClass = classForName("net.rim.monitor.StatisticsSnapshot")) : statisticsSnapshotClass, 2, null, SOAPVersion.SOAP_11);
        referenceSer = new ReferenceableSerializerImpl(true, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, statisticsSnapshotArrayArrayClass == null ? (statisticsSnapshotArrayArrayClass = classForName("[[Lnet.rim.monitor.StatisticsSnapshot;")) : statisticsSnapshotArrayArrayClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","ArrayOfAlert");
        serializer = new ObjectArraySerializer(qname, true, true, "http://schemas.xmlsoap.org/soap/encoding/", new QName("","item"), new QName("urn:net_rim_monitor","Alert"), alertClass == null ? (alertClass = classForName("net.rim.monitor.Alert")) : alertClass, 1, null, SOAPVersion.SOAP_11);
        referenceSer = new ReferenceableSerializerImpl(true, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, alertArrayClass == null ? (alertArrayClass = classForName("[Lnet.rim.monitor.Alert;")) : alertArrayClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","ArrayOfStatistic");
        serializer = new ObjectArraySerializer(qname, true, true, "http://schemas.xmlsoap.org/soap/encoding/", new QName("","item"), new QName("urn:net_rim_monitor","Statistic"), statisticClass == null ? (statisticClass = classForName("net.rim.monitor.Statistic")) : statisticClass, 1, null, SOAPVersion.SOAP_11);
        referenceSer = new ReferenceableSerializerImpl(true, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, statisticArrayClass == null ? (statisticArrayClass = classForName("[Lnet.rim.monitor.Statistic;")) : statisticArrayClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","Statistic");
        serializer = new Statistic_SOAPSerializer(qname, true, true, "http://schemas.xmlsoap.org/soap/encoding/");
        referenceSer = new ReferenceableSerializerImpl(true, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, statisticClass == null ? (statisticClass = classForName("net.rim.monitor.Statistic")) : statisticClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","getStatisticsResponse");
        serializer = new MonitorRPC_getStatistics_ResponseStruct2_SOAPSerializer(qname, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        referenceSer = new ReferenceableSerializerImpl(false, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, getStatisticsResponseStructClass == null ? (getStatisticsResponseStructClass = classForName("net.rim.monitor.MonitorRPC_getStatistics_ResponseStruct2")) : getStatisticsResponseStructClass, qname, referenceSer);
        qname = new QName("urn:net_rim_monitor","getStatisticsHistoryResponse");
        serializer = new MonitorRPC_getStatisticsHistory_ResponseStruct2_SOAPSerializer(qname, false, true, "http://schemas.xmlsoap.org/soap/encoding/");
        referenceSer = new ReferenceableSerializerImpl(false, serializer, SOAPVersion.SOAP_11);
        registerSerializer(mapping_2, getStatisticsHistoryResponseStructClass == null ? (getStatisticsHistoryResponseStructClass = classForName("net.rim.monitor.MonitorRPC_getStatisticsHistory_ResponseStruct2")) : getStatisticsHistoryResponseStructClass, qname, referenceSer);
        // The caller gets the standard mappings plus these fourteen entries, all under the SOAP
        // 1.1 encoding URI.
        return registry;
    }

    /**
     * The same wrapped object backs both the serializer factory and the deserializer factory, so
     * one instance both writes and reads the type. The cast succeeds at runtime only if the passed
     * Serializer also implements Deserializer; every call here passes a
     * ReferenceableSerializerImpl.
     */
    private static void registerSerializer(TypeMapping mapping, Class javaType, QName xmlType, Serializer ser) {
        mapping.register(javaType, xmlType, new SingletonSerializerFactory(ser),  new SingletonDeserializerFactory((Deserializer)(Object)ser));
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original message. A bad class name therefore aborts getRegistry partway, and the
     * registry built so far is never returned.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Lazily resolved class references
    static Class postStatsResponseStructClass = null;
    static Class postStatsRequestStructClass = null;
    static Class stringClass = null;
    static Class stringArrayClass = null;
    static Class getStatisticsRequestStructClass = null;
    /**
     * Shared by three registrations: StatisticsSnapshot itself and the element class of its one-
     * and two-dimensional arrays.
     */
    static Class statisticsSnapshotClass = null;
    static Class statisticsSnapshotArrayClass = null;
    static Class getStatisticsHistoryRequestStructClass = null;
    static Class alertClass = null;
    /**
     * Holds the class of the two-dimensional array, whose binary name starts with [[, separate
     * from the one-dimensional array cached just above it.
     */
    static Class statisticsSnapshotArrayArrayClass = null;
    static Class alertArrayClass = null;
    static Class statisticClass = null;
    static Class statisticArrayClass = null;
    static Class getStatisticsResponseStructClass = null;
    static Class getStatisticsHistoryResponseStructClass = null;
}
