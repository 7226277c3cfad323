package com.lotus.sametime.userinfo;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a detail of a user given as
 * text.
 */
public class UserInfoStringField extends UserInfoField {

    private final String content;

    UserInfoStringField(String name, String content) {
        super(name);
        this.content = content;
    }

    public String getContentAsString() {
        return content;
    }
}
