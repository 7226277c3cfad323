/*
 * Declares accessors for id, type, from, to and language strings, an error object and an untyped
 * content.
 */
package net.rim.protocol.jabber;

public interface ClientiqType {
    public String getId();

    public void setId(String id);

    /**
     * Content is typed as Object, so callers must check and cast whatever an implementation
     * stores.
     */
    public Object getContent();

    public void setContent(Object content);

    public String getType();

    public void setType(String type);

    public String getFrom();

    public void setFrom(String from);

    public ClienterrorType getError();

    public void setError(ClienterrorType error);

    public String getTo();

    public void setTo(String to);

    public String getLang();

    public void setLang(String lang);

}
