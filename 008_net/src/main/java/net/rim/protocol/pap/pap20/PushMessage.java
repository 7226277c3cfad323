/*
 * Content interface for "push-message", built by ObjectFactory.createPushMessage. Every scalar
 * property, priority, expiry and timeout included, is typed as String, so nothing is parsed or
 * range-checked at this level. Quality of service is a nested QualityOfService object, and items
 * come only as a List with no setter.
 */
package net.rim.protocol.pap.pap20;

import java.util.List;

public interface PushMessage {

	public String getRequestId();

	public void setRequestId( String value );

	public String getTarget();

	public void setTarget( String value );

	public String getContent();

	public void setContent( String value );

	public String getSender();

	public void setSender( String value );

	public List getItems();

	public String getPriority();

	public void setPriority( String value );

	public String getExpiry();

	public void setExpiry( String value );

	public QualityOfService getQualityOfService();

	public void setQualityOfService( QualityOfService value );

	public String getTimeout();

	public void setTimeout( String value );

	public String getDeliveryMode();

	public void setDeliveryMode( String value );

}
