/*
 * Declares a large set of get and set pairs describing a stream-level error. It parallels
 * ClienterrorType but differs in property types: here every property except text is a plain
 * String. The interface fixes no defaults or checks, so which properties are filled is left to the
 * implementation.
 */
package net.rim.protocol.jabber;

public interface StreamserrorType {
    public String getValue();

    public void setValue(String value);

    public String getLang();

    public void setLang(String lang);

    public String getName();

    public void setName(String name);

    public String getType();

    public void setType(String type);

    public String getId();

    public void setId(String id);

    /**
     * Text is the only property not typed as String; it is a StreamstextType object.
     */
    public StreamstextType getText();

    public void setText(StreamstextType text);

    public String getCode();

    public void setCode(String code);

    public String getReason();

    public void setReason(String reason);

    public String getCondition();

    public void setCondition(String condition);

    /**
     * Detail is a plain String here, whereas ClienterrorType types its detail as a
     * StanzastextType.
     */
    public String getDetail();

    public void setDetail(String detail);

    public String getSource();

    public void setSource(String source);

    public String getTarget();

    public void setTarget(String target);

    public String getOwner();

    public void setOwner(String owner);

    public String getGroup();

    public void setGroup(String group);

    public String getItem();

    public void setItem(String item);

    public String getEntry();

    public void setEntry(String entry);

    public String getAddress();

    public void setAddress(String address);

    public String getMode();

    public void setMode(String mode);

    /**
     * Level is a String here, so callers expecting the byte level of ClienterrorType must convert
     * it themselves.
     */
    public String getLevel();

    public void setLevel(String level);

    public String getLabel();

    public void setLabel(String label);

    public String getKey();

    public void setKey(String key);

    public String getStatus();

    public void setStatus(String status);

    public String getCount();

    public void setCount(String count);

    public String getKind();

    public void setKind(String kind);

    public String getExtra();

    public void setExtra(String extra);

}
