/*
 * Getter and setter pairs for an agent's id, display name, description, language, enabled flag and
 * location, which AgentInfo backs with plain fields. The enabled flag is a Boolean, so it can be
 * null.
 */
package net.rim.shared.agent;

/**
 * Descriptive fields of an Agent.
 */
public interface AgentDescriptor {

    // setters
    public void setId(String id);
    public void setDisplayName(String displayName);
    public void setDescription(String description);
    public void setLanguage(String language);
    public void setEnabled(Boolean enabled);
    public void setLocation(String location);

    // getters
    public String getId();
    public String getDisplayName();
    public String getDescription();
    public String getLanguage();
    public Boolean getEnabled();
    public String getLocation();
}
