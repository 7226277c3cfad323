package com.lotus.sametime.core.types;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the community-wide id of a
 * user or group, as the community stand-in (standin.sametime.CommunityServer) hands it out.
 */
public class STId {

    private final String id;

    public STId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean equals(Object o) {
        return o instanceof STId && id.equals(((STId) o).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
