package com.lotus.sametime.chatui.invitation;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a listener of the invitation
 * dialog; the stand-in opens no windows, so it is never called.
 */
public interface InviteDialogListener {
}
