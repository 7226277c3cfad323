/*
 * Converts StatisticsSnapshot objects to and from SOAP-encoded XML, one child element per member,
 * in the fixed order MDSHostAddress, MDSName, alerts, dead, statistics, timestamp. initialize must
 * run first, because it looks up the member serializers that both directions use. doDeserialize
 * fills a new snapshot through its setters. When a member refers to a value not yet read, it hands
 * that member to a StatisticsSnapshot_SOAPBuilder and returns the pending state instead of the
 * snapshot. doSerializeInstance writes the same six elements back in the same order.
 */
package net.rim.monitor;

import com.sun.xml.rpc.encoding.CombinedSerializer;
import com.sun.xml.rpc.encoding.Initializable;
import com.sun.xml.rpc.encoding.InternalTypeMappingRegistry;
import com.sun.xml.rpc.encoding.ObjectSerializerBase;
import com.sun.xml.rpc.encoding.SOAPDeserializationContext;
import com.sun.xml.rpc.encoding.SOAPDeserializationState;
import com.sun.xml.rpc.encoding.SOAPSerializationContext;
import com.sun.xml.rpc.streaming.XMLReader;
import com.sun.xml.rpc.streaming.XMLReaderUtil;
import com.sun.xml.rpc.streaming.XMLWriter;
import com.sun.xml.rpc.wsdl.document.schema.SchemaConstants;

import javax.xml.namespace.QName;

  public class StatisticsSnapshot_SOAPSerializer extends ObjectSerializerBase implements Initializable {
    /**
     * Member element names have an empty namespace, so they are matched and written unqualified;
     * only the two array types belong to the urn:net_rim_monitor namespace.
     */
    private static final QName mdsHostAddressQName = new QName("", "MDSHostAddress");

    private static final QName stringTypeQName =
      SchemaConstants.QNAME_TYPE_STRING;

    private CombinedSerializer stringSerializer;

    private static final QName mdsNameQName = new QName("", "MDSName");

    private static final QName alertsQName = new QName("", "alerts");

    private static final QName arrayOfAlertTypeQName = new QName("urn:net_rim_monitor", "ArrayOfAlert");

    private CombinedSerializer alertArraySerializer;

    private static final QName deadQName = new QName("", "dead");

    private static final QName booleanTypeQName =
      SchemaConstants.QNAME_TYPE_BOOLEAN;

    private CombinedSerializer booleanSerializer;

    private static final QName statisticsQName = new QName("", "statistics");

    private static final QName arrayOfStatisticTypeQName = new QName("urn:net_rim_monitor", "ArrayOfStatistic");

    private CombinedSerializer statisticArraySerializer;

    private static final QName timestampQName = new QName("", "timestamp");

    private static final QName longTypeQName =
      SchemaConstants.QNAME_TYPE_LONG;

    private CombinedSerializer longSerializer;

    /**
     * Slot numbers passed to registerWithMemberState to say which member a pending value belongs
     * to.
     */
    private static final int MDS_HOST_ADDRESS_INDEX = 0;

    private static final int MDS_NAME_INDEX = 1;

    private static final int ALERTS_INDEX = 2;

    private static final int DEAD_INDEX = 3;

    private static final int STATISTICS_INDEX = 4;

    private static final int TIMESTAMP_INDEX = 5;

    /**
     * Lazily filled caches of classes resolved through class$; the Alert and Statistic fields hold
     * the array classes, not the element classes.
     */
    static Class class$java$lang$String;

    static Class class$net$rim$monitor$Alert;

    static Class class$net$rim$monitor$Statistic;

    public StatisticsSnapshot_SOAPSerializer(QName type, boolean encodeType, boolean isNullable, String encodingStyle) {
      super(type, encodeType, isNullable, encodingStyle);
    }

    /**
     * Each lookup is for the SOAP encoding style and pairs a Java class with its XML schema type
     * or array type. Until this runs, every serializer field is null.
     */
    public void initialize(InternalTypeMappingRegistry registry) throws Exception {
      this.stringSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", (class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String, this.stringTypeQName);
      this.alertArraySerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", (class$net$rim$monitor$Alert == null) ? (class$net$rim$monitor$Alert = class$("[Lnet.rim.monitor.Alert;")) : class$net$rim$monitor$Alert, this.arrayOfAlertTypeQName);
      this.booleanSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", boolean.class, this.booleanTypeQName);
      this.statisticArraySerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", (class$net$rim$monitor$Statistic == null) ? (class$net$rim$monitor$Statistic = class$("[Lnet.rim.monitor.Statistic;")) : class$net$rim$monitor$Statistic, this.arrayOfStatisticTypeQName);
      this.longSerializer = (CombinedSerializer)registry.getSerializer("http://schemas.xmlsoap.org/soap/encoding/", long.class, this.longTypeQName);
    }

    /**
     * Each member element is optional but must come in the order below; a missing element leaves
     * the default from the no-argument constructor (null, false or 0). State 1 is the reader's
     * start-element state.
     */
    public Object doDeserialize(SOAPDeserializationState state, XMLReader reader, SOAPDeserializationContext context) throws Exception {
      StatisticsSnapshot_SOAPBuilder builder = null;
      boolean isComplete = true;
      StatisticsSnapshot instance = new StatisticsSnapshot();
      reader.nextElementContent();
      QName elementName = reader.getName();
      if (reader.getState() == 1 && elementName.equals(mdsHostAddressQName)) {
        Object member = this.stringSerializer.deserialize(mdsHostAddressQName, reader, context);
        // A deserialization state instead of a value means the element pointed at a value not yet
        // read. The builder, created once and shared by all members, is registered with the
        // member's index so the value can be assigned later.
        if (member instanceof SOAPDeserializationState) {
          if (builder == null)
            builder = new StatisticsSnapshot_SOAPBuilder();
          state = registerWithMemberState(instance, state, member, MDS_HOST_ADDRESS_INDEX, builder);
          isComplete = false;
        } else {
          instance.setMDSHostAddress((String)member);
        }
        reader.nextElementContent();
      }
      elementName = reader.getName();
      if (reader.getState() == 1 && elementName.equals(mdsNameQName)) {
        Object member = this.stringSerializer.deserialize(mdsNameQName, reader, context);
        if (member instanceof SOAPDeserializationState) {
          if (builder == null)
            builder = new StatisticsSnapshot_SOAPBuilder();
          
          state = registerWithMemberState(instance, state, member, MDS_NAME_INDEX, builder);
          isComplete = false;
        } else {
          instance.setMDSName((String)member);
        }
        reader.nextElementContent();
      }
      elementName = reader.getName();
      if (reader.getState() == 1 && elementName.equals(alertsQName)) {
        Object member = this.alertArraySerializer.deserialize(alertsQName, reader, context);
        if (member instanceof SOAPDeserializationState) {
          if (builder == null)
            builder = new StatisticsSnapshot_SOAPBuilder();
          
          state = registerWithMemberState(instance, state, member, ALERTS_INDEX, builder);
          isComplete = false;
        } else {
          instance.setAlerts((Alert[])member);
        }
        reader.nextElementContent();
      }
      elementName = reader.getName();
      // dead and timestamp are cast straight to Boolean and Long, with no pending-state branch.
      if (reader.getState() == 1 && elementName.equals(deadQName)) {
        Object member = this.booleanSerializer.deserialize(deadQName, reader, context);
        instance.setDead(((Boolean)member).booleanValue());
        reader.nextElementContent();
      }
      elementName = reader.getName();
      if (reader.getState() == 1 && elementName.equals(statisticsQName)) {
        Object member = this.statisticArraySerializer.deserialize(statisticsQName, reader, context);
        if (member instanceof SOAPDeserializationState) {
          if (builder == null)
            builder = new StatisticsSnapshot_SOAPBuilder();
          
          state = registerWithMemberState(instance, state, member, STATISTICS_INDEX, builder);
          isComplete = false;
        } else {
          instance.setStatistics((Statistic[])member);
        }
        reader.nextElementContent();
      }
      elementName = reader.getName();
      if (reader.getState() == 1 && elementName.equals(timestampQName)) {
        Object member = this.longSerializer.deserialize(timestampQName, reader, context);
        instance.setTimestamp(((Long)member).longValue());
        reader.nextElementContent();
      }
      // Requires the closing tag (state 2) next. If elements arrive out of order, for example
      // MDSName before MDSHostAddress, the first test fails, MDSName is read, and the leftover
      // MDSHostAddress start tag makes this check fail.
      XMLReaderUtil.verifyReaderState(reader, 2);
      // If any member is still pending, the caller receives the state rather than the partly
      // filled snapshot.
      return isComplete ? (Object)instance : (Object)state;
    }

    /**
     * A snapshot carries no XML attributes, so nothing is written here.
     */
    public void doSerializeAttributes(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
      StatisticsSnapshot instance = (StatisticsSnapshot)obj;
    }

    /**
     * All six elements are always written, null references included, in the order doDeserialize
     * expects. Primitives are boxed for the generic serializer calls.
     */
    public void doSerializeInstance(Object obj, XMLWriter writer, SOAPSerializationContext context) throws Exception {
      StatisticsSnapshot instance = (StatisticsSnapshot)obj;
      this.stringSerializer.serialize(instance.getMDSHostAddress(), mdsHostAddressQName, null, writer, context);
      this.stringSerializer.serialize(instance.getMDSName(), mdsNameQName, null, writer, context);
      this.alertArraySerializer.serialize(instance.getAlerts(), alertsQName, null, writer, context);
      this.booleanSerializer.serialize(new Boolean(instance.isDead()), deadQName, null, writer, context);

      this.statisticArraySerializer.serialize(instance.getStatistics(), statisticsQName, null, writer, context);
      this.longSerializer.serialize(new Long(instance.getTimestamp()), timestampQName, null, writer, context);
    }

    /**
     * Resolves a class by name and turns a ClassNotFoundException into NoClassDefFoundError, so
     * callers need not handle a checked exception.
     */
    static Class class$(String x0) {
      try {
        return Class.forName(x0);
      } catch (ClassNotFoundException x1) {
        throw new NoClassDefFoundError(x1.getMessage());
      }
    }
  }
