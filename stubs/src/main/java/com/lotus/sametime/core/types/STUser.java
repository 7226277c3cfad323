package com.lotus.sametime.core.types;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a community user; the
 * description carries its display name.
 */
public class STUser extends STObject {

    private String nickName;

    public STUser(STId id, String name, String desc) {
        super(id, name, desc);
    }

    public String getDisplayName() {
        return desc;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
