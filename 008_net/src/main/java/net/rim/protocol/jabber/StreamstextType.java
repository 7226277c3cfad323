/*
 * Declares a type that is not a JAXB Element and holds a string value paired with a language
 * string.
 */
package net.rim.protocol.jabber;

public interface StreamstextType {

	public String getValue();

	public void setValue(String s);

	public String getLang();

	public void setLang(String s);
}
