/*
 * Holds the billing details that AbstractSoapMessage.addBillingHeader turns into the optional
 * Billing header: operator, gateway, customer reference, transaction id and transaction start.
 * Each field is a plain get/set pair with no checks, so any of them may be null, but the header
 * code does need the transaction start.
 */
package net.rim.protocol.im.service.soap;

import javax.xml.namespace.QName;

public class BillingInfo
{
  public static final QName BILLING_QNAME = new QName("http://schemas.xmlsoap.org/ws/2005/08/billing", "Billing");
  private String            operatorId;
  private String            gatewayId;
  private String            operatorCustomerRef;
  private String            transactionId;
  private Timestamp2        transactionStart;

  /**
   * Copies field by field through the getters, so source must not be null; the transaction start
   * is the same Timestamp2 object rather than a copy, so both instances share it.
   */
  public BillingInfo(BillingInfo source)
  {
    operatorId = source.getOperatorId();
    gatewayId = source.getGatewayId();
    operatorCustomerRef = source.getOperatorCustomerRef();
    transactionId = source.getTransactionId();
    transactionStart = source.getTransactionStart();
  }

  public BillingInfo()
  {}

  public String getOperatorId()
  {
    return operatorId;
  }

  public void setOperatorId(String operatorId_)
  {
    operatorId = operatorId_;
  }

  public String getGatewayId()
  {
    return gatewayId;
  }

  public void setGatewayId(String gatewayId_)
  {
    gatewayId = gatewayId_;
  }

  public String getOperatorCustomerRef()
  {
    return operatorCustomerRef;
  }

  public void setOperatorCustomerRef(String operatorCustomerRef_)
  {
    operatorCustomerRef = operatorCustomerRef_;
  }

  public String getTransactionId()
  {
    return transactionId;
  }

  public void setTransactionId(String transactionId_)
  {
    transactionId = transactionId_;
  }

  public Timestamp2 getTransactionStart()
  {
    return transactionStart;
  }

  public void setTransactionStart(Timestamp2 transactionStart_)
  {
    transactionStart = transactionStart_;
  }
}
