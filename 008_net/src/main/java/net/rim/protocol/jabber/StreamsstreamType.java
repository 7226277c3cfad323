/*
 * Declares the accessors of a stream type: the string values lang, from, to and id, a BigDecimal
 * version, and error and features children. The extensions, attributes and other-elements lists
 * have getters and no setters, so callers change them through the List each getter returns.
 */
package net.rim.protocol.jabber;

import java.math.BigDecimal;
import java.util.List;

public interface StreamsstreamType {

	public String getLang();

	public void setLang(String s);

	public List getExtensions();

	public List getAttributes();

	public BigDecimal getVersion();

	public void setVersion(BigDecimal bigdecimal);

	public String getFrom();

	public void setFrom(String s);

	public StreamserrorType getError();

	public void setError(StreamserrorType streamserrortype);

	public String getTo();

	public void setTo(String s);

	public List getOtherElements();

	public String getId();

	public void setId(String s);

	public FeaturesType getFeatures();

	public void setFeatures(FeaturesType featurestype);
}
