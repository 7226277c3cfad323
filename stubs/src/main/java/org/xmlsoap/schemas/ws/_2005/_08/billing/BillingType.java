/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package org.xmlsoap.schemas.ws._2005._08.billing;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
public class BillingType {

    @XmlElement(name = "GatewayID")
    protected String gatewayID;

    @XmlElement(name = "OperatorID")
    protected String operatorID;

    @XmlElement(name = "OperatorCustomerRef")
    protected String operatorCustomerRef;

    @XmlElement(name = "TransactionID")
    protected String transactionID;

    @XmlElement(name = "TransactionStart")
    protected XMLGregorianCalendar transactionStart;

    public String getGatewayID() {
        return gatewayID;
    }

    public void setGatewayID(String value) {
        this.gatewayID = value;
    }

    public String getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(String value) {
        this.operatorID = value;
    }

    public String getOperatorCustomerRef() {
        return operatorCustomerRef;
    }

    public void setOperatorCustomerRef(String value) {
        this.operatorCustomerRef = value;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String value) {
        this.transactionID = value;
    }

    public XMLGregorianCalendar getTransactionStart() {
        return transactionStart;
    }

    public void setTransactionStart(XMLGregorianCalendar value) {
        this.transactionStart = value;
    }
}
