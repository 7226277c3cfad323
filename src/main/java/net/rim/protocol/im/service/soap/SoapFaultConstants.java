package net.rim.protocol.im.service.soap;

import javax.xml.namespace.QName;

/**
 * Constants used by SOAP faults.
 */
public interface SoapFaultConstants {

    /** Soap namespace. */
    static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Soap namespace for addressing faults. */
    static final String ADDRESSING_FAULT_NAMESPACE = "http://schemas.xmlsoap.org/ws/2004/08/addressing/fault";

    /** Qualified name of SOAP fault element. */
    static final QName FAULT = new QName(SOAP_NAMESPACE, "Fault");

    /** Qualified name of the faultcode element in the Fault element. */
    static final QName FAULT_CODE = new QName(null, "faultcode");

    /** Qualified name of the faultstring element in the Fault element. */
    static final QName FAULT_STRING = new QName(null, "faultstring");

}
