package com.lotus.sametime.chatui;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the tools a meeting server
 * offers; the community stand-in offers none.
 */
public class ServerAttributes {
}
