/*
 * Declares accessors that group a starttls part, a bind part, a mechanisms part and a plain string
 * value. Each part can be set on its own.
 */
package net.rim.protocol.jabber;

public interface FeaturesType {
    public StarttlsType getStarttls();

    public void setStarttls(StarttlsType starttls);

    public String getValue();

    public void setValue(String value);

    public BindType getBind();

    public void setBind(BindType bind);

    public MechanismsType getMechanisms();

    public void setMechanisms(MechanismsType mechanisms);

}
