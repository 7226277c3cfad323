/*
 * Declares get and set pairs for seven string properties: value, lang, name, type, code, text and
 * reason. Unlike the two error interfaces, no property here has a nested or primitive type.
 */
package net.rim.protocol.jabber;

public interface SaslfailureType {
    public String getValue();

    public void setValue(String value);

    public String getLang();

    public void setLang(String lang);

    public String getName();

    public void setName(String name);

    public String getType();

    public void setType(String type);

    public String getCode();

    public void setCode(String code);

    public String getText();

    public void setText(String text);

    public String getReason();

    public void setReason(String reason);

}
