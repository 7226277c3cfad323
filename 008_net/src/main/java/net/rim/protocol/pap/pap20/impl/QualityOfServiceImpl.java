package net.rim.protocol.pap.pap20.impl;

import net.rim.protocol.pap.pap20.QualityOfService;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.relaxng.datatype.Datatype;

public class QualityOfServiceImpl implements net.rim.protocol.pap.pap20.QualityOfService, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{
    public String bearer;
    public String network;
    public String bearerRequired;
    public String deliveryMethod;
    public String priority;
    public String networkRequired;
    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    private static final org.relaxng.datatype.Datatype networkRequiredFirstType;
    private static final org.relaxng.datatype.Datatype networkRequiredSecondType;
    private static final org.relaxng.datatype.Datatype priorityFirstType;
    private static final org.relaxng.datatype.Datatype prioritySecondType;
    private static final org.relaxng.datatype.Datatype priorityThirdType;
    private static final org.relaxng.datatype.Datatype bearerRequiredFirstType;
    private static final org.relaxng.datatype.Datatype bearerRequiredSecondType;
    private static final org.relaxng.datatype.Datatype deliveryMethodFirstType;
    private static final org.relaxng.datatype.Datatype deliveryMethodSecondType;
    private static final org.relaxng.datatype.Datatype deliveryMethodThirdType;
    private static final org.relaxng.datatype.Datatype deliveryMethodFourthType;
    private static com.sun.msv.grammar.Grammar schemaGrammar;

    static {
        networkRequiredFirstType = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
        networkRequiredSecondType = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
        priorityFirstType = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
        prioritySecondType = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
        priorityThirdType = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
        bearerRequiredFirstType = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
        bearerRequiredSecondType = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
        deliveryMethodFirstType = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
        deliveryMethodSecondType = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
        deliveryMethodThirdType = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
        deliveryMethodFourthType = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    }

    private static final Class qualityOfServiceClass() {
        return QualityOfService.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "quality-of-service";
    }

    public java.lang.String getLevel() {
        return bearer;
    }

    public void setLevel(java.lang.String value) {
        bearer = value;
    }

    public java.lang.String getPriority() {
        return network;
    }

    public void setPriority(java.lang.String value) {
        network = value;
    }

    public java.lang.String getDelay() {
        return bearerRequired;
    }

    public void setDelay(java.lang.String value) {
        bearerRequired = value;
    }

    public java.lang.String getRetry() {
        return deliveryMethod;
    }

    public void setRetry(java.lang.String value) {
        deliveryMethod = value;
    }

    public java.lang.String getTimeout() {
        return priority;
    }

    public void setTimeout(java.lang.String value) {
        priority = value;
    }

    public java.lang.String getMode() {
        return networkRequired;
    }

    public void setMode(java.lang.String value) {
        networkRequired = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new QualityOfServiceImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.a("", "quality-of-service");
        java.lang.String networkRequiredValue = networkRequired;
        java.lang.String bearerRequiredValue = bearerRequired;
        java.lang.String priorityValue = priority;
        java.lang.String deliveryMethodValue = deliveryMethod;
        context.b();
        if (networkRequired!= null) {
            context.c("", "network-required");
            networkRequiredValue = networkRequired;
            if (networkRequiredValue instanceof String) {
                try {
                    context.b(networkRequired, "NetworkRequired");
                }
                catch (java.lang.Exception e) {
                    Util.a(this, e, context);
                }
            } else {
                if (networkRequiredValue instanceof String) {
                    try {
                        context.b(networkRequired, "NetworkRequired");
                    }
                    catch (java.lang.Exception e) {
                        Util.a(this, e, context);
                    }
                } else {
                    Util.a(context, this, "NetworkRequired", networkRequiredValue);
                }
            }
            context.e();
        }
        if (bearerRequired!= null) {
            context.c("", "bearer-required");
            bearerRequiredValue = bearerRequired;
            if (bearerRequiredValue instanceof String) {
                try {
                    context.b(bearerRequired, "BearerRequired");
                }
                catch (java.lang.Exception e) {
                    Util.a(this, e, context);
                }
            } else {
                if (bearerRequiredValue instanceof String) {
                    try {
                        context.b(bearerRequired, "BearerRequired");
                    }
                    catch (java.lang.Exception e) {
                        Util.a(this, e, context);
                    }
                } else {
                    Util.a(context, this, "BearerRequired", bearerRequiredValue);
                }
            }
            context.e();
        }
        if (bearer!= null) {
            context.c("", "bearer");
            try {
                context.b(bearer, "Bearer");
            }
            catch (java.lang.Exception e) {
                Util.a(this, e, context);
            }
            context.e();
        }
        if (priority!= null) {
            context.c("", "priority");
            priorityValue = priority;
            if (priorityValue instanceof String) {
                try {
                    context.b(priority, "Priority");
                }
                catch (java.lang.Exception e1) {
                    Util.a(this, e1, context);
                }
            } else {
                if (priorityValue instanceof String) {
                    try {
                        context.b(priority, "Priority");
                    }
                    catch (java.lang.Exception e1) {
                        Util.a(this, e1, context);
                    }
                } else {
                    if (priorityValue instanceof String) {
                        try {
                            context.b(priority, "Priority");
                        }
                        catch (java.lang.Exception e1) {
                            Util.a(this, e1, context);
                        }
                    } else {
                        Util.a(context, this, "Priority", priorityValue);
                    }
                }
            }
            context.e();
        }
        if (network!= null) {
            context.c("", "network");
            try {
                context.b(network, "Network");
            }
            catch (java.lang.Exception e) {
                Util.a(this, e, context);
            }
            context.e();
        }
        if (deliveryMethod!= null) {
            context.c("", "delivery-method");
            deliveryMethodValue = deliveryMethod;
            if (deliveryMethodValue instanceof String) {
                try {
                    context.b(deliveryMethod, "DeliveryMethod");
                }
                catch (java.lang.Exception e) {
                    Util.a(this, e, context);
                }
            } else {
                if (deliveryMethodValue instanceof String) {
                    try {
                        context.b(deliveryMethod, "DeliveryMethod");
                    }
                    catch (java.lang.Exception e) {
                        Util.a(this, e, context);
                    }
                } else {
                    if (deliveryMethodValue instanceof String) {
                        try {
                            context.b(deliveryMethod, "DeliveryMethod");
                        }
                        catch (java.lang.Exception e) {
                            Util.a(this, e, context);
                        }
                    } else {
                        if (deliveryMethodValue instanceof String) {
                            try {
                                context.b(deliveryMethod, "DeliveryMethod");
                            }
                            catch (java.lang.Exception e) {
                                Util.a(this, e, context);
                            }
                        } else {
                            Util.a(context, this, "DeliveryMethod", deliveryMethodValue);
                        }
                    }
                }
            }
            context.e();
        }
        context.c();
        context.d();
    }

    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.pap.pap20.QualityOfService.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // the schema grammar is deserialized lazily on first use
        if (schemaGrammar == null) {
            schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

    public static Datatype getNetworkRequiredFirstType() {
        return networkRequiredFirstType;
    }

    public static Datatype getNetworkRequiredSecondType() {
        return networkRequiredSecondType;
    }

    public static Datatype getPriorityFirstType() {
        return priorityFirstType;
    }

    public static Datatype getPrioritySecondType() {
        return prioritySecondType;
    }

    public static Datatype getPriorityThirdType() {
        return priorityThirdType;
    }

    public static Datatype getBearerRequiredFirstType() {
        return bearerRequiredFirstType;
    }

    public static Datatype getBearerRequiredSecondType() {
        return bearerRequiredSecondType;
    }

    public static Datatype getDeliveryMethodFirstType() {
        return deliveryMethodFirstType;
    }

    public static Datatype getDeliveryMethodSecondType() {
        return deliveryMethodSecondType;
    }

    public static Datatype getDeliveryMethodThirdType() {
        return deliveryMethodThirdType;
    }

    public static Datatype getDeliveryMethodFourthType() {
        return deliveryMethodFourthType;
    }

}
