package net.rim.protocol.pap.pap10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.pap.pap10.QualityOfService;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.relaxng.datatype.Datatype;
import org.xml.sax.SAXException;

public class QualityOfServiceImpl implements QualityOfService , RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public String networkRequired;
    public String bearerRequired;
    public String bearer;
    public String priority;
    public String network;
    public String deliveryMethod;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    private final static Datatype bearerRequiredDatatype1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "true");
    private final static Datatype bearerRequiredDatatype2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "false");
    private final static Datatype priorityDatatype1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "high");
    private final static Datatype priorityDatatype2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "medium");
    private final static Datatype priorityDatatype3 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "low");
    private final static Datatype deliveryMethodDatatype1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "confirmed");
    private final static Datatype deliveryMethodDatatype2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "preferconfirmed");
    private final static Datatype deliveryMethodDatatype3 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "unconfirmed");
    private final static Datatype deliveryMethodDatatype4 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "notspecified");
    private final static Datatype networkRequiredDatatype1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "true");
    private final static Datatype networkRequiredDatatype2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "false");

    private static final Class qualityOfServiceClass() {
        return(net.rim.protocol.pap.pap10.QualityOfService.class);
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "quality-of-service";
    }

    public String getBearer() {
        return bearer;
    }

    public void setBearer(String value) {
        bearer = value;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String value) {
        network = value;
    }

    public String getBearerRequired() {
        return bearerRequired;
    }

    public void setBearerRequired(String value) {
        bearerRequired = value;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String value) {
        deliveryMethod = value;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String value) {
        priority = value;
    }

    public String getNetworkRequired() {
        return networkRequired;
    }

    public void setNetworkRequired(String value) {
        networkRequired = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new QualityOfServiceImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer target)
        throws SAXException
    {
        final XMLSerializer context = target;
        context.startElement("", "quality-of-service");
        String value;
        value = null;
        if (networkRequired!= null) {
            value = networkRequired;
        }
        value = null;
        if (bearerRequired!= null) {
            value = bearerRequired;
        }
        value = null;
        if (priority!= null) {
            value = priority;
        }
        value = null;
        if (deliveryMethod!= null) {
            value = deliveryMethod;
        }
        context.endNamespaceDecls();
        if (networkRequired!= null) {
            context.startAttribute("", "network-required");
            if (networkRequired instanceof String) {
                try {
                    context.text(this.networkRequired, ("NetworkRequired"));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (networkRequired instanceof String) {
                    try {
                        context.text(this.networkRequired, ("NetworkRequired"));
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    Util.handleTypeMismatchError(context, this, "NetworkRequired", networkRequired);
                }
            }
            context.endAttribute();
        }
        if (bearerRequired!= null) {
            context.startAttribute("", "bearer-required");
            if (bearerRequired instanceof String) {
                try {
                    context.text(this.bearerRequired, ("BearerRequired"));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (bearerRequired instanceof String) {
                    try {
                        context.text(this.bearerRequired, ("BearerRequired"));
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    Util.handleTypeMismatchError(context, this, "BearerRequired", bearerRequired);
                }
            }
            context.endAttribute();
        }
        if (this.bearer!= null) {
            context.startAttribute("", "bearer");
            try {
                context.text(this.bearer, ("Bearer"));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (priority!= null) {
            context.startAttribute("", "priority");
            if (priority instanceof String) {
                try {
                    context.text(this.priority, ("Priority"));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (priority instanceof String) {
                    try {
                        context.text(this.priority, ("Priority"));
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    if (priority instanceof String) {
                        try {
                            context.text(this.priority, ("Priority"));
                        } catch (Exception e) {
                            Util.handlePrintConversionException(this, e, context);
                        }
                    } else {
                        Util.handleTypeMismatchError(context, this, "Priority", priority);
                    }
                }
            }
            context.endAttribute();
        }
        if (this.network!= null) {
            context.startAttribute("", "network");
            try {
                context.text(this.network, ("Network"));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (deliveryMethod!= null) {
            context.startAttribute("", "delivery-method");
            if (deliveryMethod instanceof String) {
                try {
                    context.text(this.deliveryMethod, ("DeliveryMethod"));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (deliveryMethod instanceof String) {
                    try {
                        context.text(this.deliveryMethod, ("DeliveryMethod"));
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    if (deliveryMethod instanceof String) {
                        try {
                            context.text(this.deliveryMethod, ("DeliveryMethod"));
                        } catch (Exception e) {
                            Util.handlePrintConversionException(this, e, context);
                        }
                    } else {
                        if (deliveryMethod instanceof String) {
                            try {
                                context.text(this.deliveryMethod, ("DeliveryMethod"));
                            } catch (Exception e) {
                                Util.handlePrintConversionException(this, e, context);
                            }
                        } else {
                            Util.handleTypeMismatchError(context, this, "DeliveryMethod", deliveryMethod);
                        }
                    }
                }
            }
            context.endAttribute();
        }
        context.endAttributes();
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return(net.rim.protocol.pap.pap10.QualityOfService.class);
    }

    public DocumentDeclaration createRawValidator() {
        // the grammar is built once and shared by all instances
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }

        return new REDocumentDeclaration(grammar);
    }

    private static Grammar grammar;

    public static Datatype getBearerRequiredDatatype1() {
        return(bearerRequiredDatatype1);
    }

    public static Datatype getBearerRequiredDatatype2() {
        return(bearerRequiredDatatype2);
    }

    public static Datatype getPriorityDatatype1() {
        return(priorityDatatype1);
    }

    public static Datatype getPriorityDatatype2() {
        return(priorityDatatype2);
    }

    public static Datatype getPriorityDatatype3() {
        return(priorityDatatype3);
    }

    public static Datatype getDeliveryMethodDatatype1() {
        return(deliveryMethodDatatype1);
    }

    public static Datatype getDeliveryMethodDatatype2() {
        return(deliveryMethodDatatype2);
    }

    public static Datatype getDeliveryMethodDatatype3() {
        return(deliveryMethodDatatype3);
    }

    public static Datatype getDeliveryMethodDatatype4() {
        return(deliveryMethodDatatype4);
    }

    public static Datatype getNetworkRequiredDatatype1() {
        return(networkRequiredDatatype1);
    }

    public static Datatype getNetworkRequiredDatatype2() {
        return(networkRequiredDatatype2);
    }

}
