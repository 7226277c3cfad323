/*
 * Declares a wide set of get and set pairs describing an error. Almost every property is a plain
 * string; the two exceptions are noted on their accessors. The interface sets no defaults and
 * checks nothing, so which properties are filled depends wholly on the implementation.
 */
package net.rim.protocol.jabber;

public interface ClienterrorType {
    public String getCode();

    public void setCode(String code);

    public String getType();

    public void setType(String type);

    public String getLang();

    public void setLang(String lang);

    public String getName();

    public void setName(String name);

    public String getId();

    public void setId(String id);

    public String getText();

    public void setText(String text);

    public String getReason();

    public void setReason(String reason);

    /**
     * Detail is a StanzastextType object rather than a string, so it carries its own value and
     * language.
     */
    public StanzastextType getDetail();

    public void setDetail(StanzastextType detail);

    public String getDescription();

    public void setDescription(String description);

    public String getValue();

    public void setValue(String value);

    public String getStatus();

    public void setStatus(String status);

    public String getKind();

    public void setKind(String kind);

    public String getCount();

    public void setCount(String count);

    public String getOwner();

    public void setOwner(String owner);

    public String getTarget();

    public void setTarget(String target);

    public String getSource();

    public void setSource(String source);

    /**
     * Level is a byte, the only primitive property here, so it cannot be null the way the string
     * properties can. StreamserrorType declares its level as a String instead.
     */
    public byte getLevel();

    public void setLevel(byte level);

    public String getAddress();

    public void setAddress(String address);

    public String getGroup();

    public void setGroup(String group);

    public String getItem();

    public void setItem(String item);

    public String getEntry();

    public void setEntry(String entry);

    public String getMode();

    public void setMode(String mode);

    public String getLabel();

    public void setLabel(String label);

    public String getKey();

    public void setKey(String key);

}
