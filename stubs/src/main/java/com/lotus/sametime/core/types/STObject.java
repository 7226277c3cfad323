package com.lotus.sametime.core.types;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): an entity of the community
 * directory, a user or a group.
 */
public class STObject {

    protected STId id;

    protected String name;

    protected String desc;

    public STObject(STId id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public STId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean equals(Object o) {
        return o instanceof STObject && id != null && id.equals(((STObject) o).id);
    }

    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String toString() {
        return name;
    }
}
