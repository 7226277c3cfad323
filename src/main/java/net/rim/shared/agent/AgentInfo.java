package net.rim.shared.agent;

/**
 * Describes an Agent
 *
 */
public class AgentInfo implements AgentDescriptor {

    protected String id;
    protected String displayName;
    protected String description;
    protected String owner;
    protected String location;
    protected String language;
    /**
     * Boolean rather than boolean, so it stays null after the no-argument constructor or after
     * setEnabled(null).
     */
    protected Boolean enabled;


    /**
     * Every field starts as null.
     */
    public AgentInfo() {
    }

    /**
     * Language comes before location in this parameter list. AgentRecord passes its arguments in
     * the same order.
     */
    public AgentInfo(String id, String displayName, String description, String owner,
        String language, String location, boolean enabled) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.owner = owner;
        this.language = language;

        this.location = location;
        // The boolean argument is boxed, so this constructor never leaves enabled null.
        this.enabled = enabled;
    }


    /**
     * Get Agent id.
     */
    @Override
     public String getId() {
        return this.id;
    }

    /**
     * Set Agent id.
     */
    @Override
    public void setId(String id) {
        this.id = id;
    }


    /**
     * Get Agent symbolic name.
     */
    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Set Agent symbolic name.
     */
    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Get Agent description.
     */
    @Override
    public String getDescription() {
        return this.description;
    }

    /**
     * Set Agent description.
     */
    @Override
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * Get Agent owner id.
     */
    public String getOwner() {
        return this.owner;
    }

    /**
     * Set Agent owner id.
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Get Agent language.
     */
    @Override
    public String getLanguage() {
        return this.language;
    }
    /**
     * Set Agent language.
     */
    @Override
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Get enabled status.
     */
    @Override
    public Boolean getEnabled() {
        return this.enabled;
    }
    /**
     * Set enabled status.
     */
    @Override
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Get Agent location.
     */
    @Override
    public String getLocation() {
        return this.location;
    }

    /**
     * Set Agent location.
     */
    @Override
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Base text describing Agent instance.
     */
    private StringBuilder describeFields(String message) {

        // A null message makes the text start with a space. For example, id "7", display name "x"
        // and language "java" give " id=7 dName=x lang=java".
        StringBuilder sb = message != null ? new StringBuilder(message)
                                           : new StringBuilder();
        // Only id, displayName and language are printed. Null fields appear as "null".
        sb.append(" id=").append(id);
        sb.append(" dName=").append(displayName);
        sb.append(" lang=").append(language);

        return sb;
    }

    /**
     * Describe the id, display name and language of the Agent.
     *
     * @return String describing fields
     */
    @Override
    public String toString() {
        return describeFields(null).toString();
    }

    /**
     * The fields follow the given message. describe("AgentCache, Agent added:") gives "AgentCache,
     * Agent added: id=...".
     */
    public String describe(String message) {
        return describeFields(message).toString();
    }

}
