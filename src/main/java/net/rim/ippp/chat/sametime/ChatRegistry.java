/*
 * Keeps a session's open chats in two tables. chatsById maps a service key to its chat, and
 * chatIdByParticipants maps alias strings to that key. Rooms are aliased by display name, and
 * one-to-one chats by both orderings of their two member ids joined with a colon. Lookups try the
 * key first and fall back to an alias, and removal deletes a chat together with its aliases. Add,
 * remove and removeChatsOf all lock on chatsById.
 */
package net.rim.ippp.chat.sametime;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.ContactListSource;
import net.rim.ippp.im.session.SessionListener;
import net.rim.protocol.im.service.Chat;

public class ChatRegistry {
    public Hashtable<String, Chat> chatsById = new Hashtable<String, Chat>();

    /**
     * Each alias is written together with a chatsById entry for the same service key.
     */
    public Hashtable<String, String> chatIdByParticipants = new Hashtable<String, String>();

    /**
     * Chats rejected by isValidChat are ignored. Chats that are neither ChatRoom nor
     * ContactMessenger are never stored.
     */
    public void addChat(ContactListSource chat) {
        if (!isValidChat(chat)) {
            return;
        }

        synchronized(chatsById) {
            if (chat instanceof ChatRoom) {
                this.chatIdByParticipants.put(chat.getDisplayName(), chat.getServiceKey());
                ((Hashtable) this.chatsById).put(chat.getServiceKey(), chat);
                ProxyLog.logInfo("AddMultiChat " + chat.getServiceKey() + "; size: " + this.chatsById.size());
            } else if (chat instanceof ContactMessenger) {
                Vector chatMemberList = chat.getMemberList();
                // A one-to-one chat needs exactly two members, because both aliases are built from
                // elements 0 and 1. Members a and b give the aliases a:b and b:a, so a lookup
                // works in either direction.
                if (chatMemberList == null || chatMemberList.size() != 2) {
                    ProxyLog.logInfo("AddSingleChatFailed " + chat.getServiceKey() + " invalid participants");
                    return;
                }
                ((Hashtable) this.chatsById).put(chat.getServiceKey(), chat);
                this.chatIdByParticipants.put(((String) chatMemberList.elementAt(0)) + ":" + ((String) chatMemberList.elementAt(1)), chat.getServiceKey());
                this.chatIdByParticipants.put(((String) chatMemberList.elementAt(1)) + ":" + ((String) chatMemberList.elementAt(0)), chat.getServiceKey());
                ProxyLog.logInfo("AddSingleChat " + chat.getServiceKey() + "; size: " + this.chatsById.size());
            }
        }
    }

    public void updateChat(ContactListSource chat) {
        if (chat instanceof ChatRoom) {
            ((Hashtable) this.chatsById).put(chat.getServiceKey(), chat);
            // Only rooms are handled. Aliases under the key and the current display name are
            // dropped, and the display name is then mapped back to the key.
            this.chatIdByParticipants.remove(chat.getServiceKey());
            this.chatIdByParticipants.remove(chat.getDisplayName());
            this.chatIdByParticipants.put(chat.getDisplayName(), chat.getServiceKey());
        }
    }

    /**
     * The chat, its service key and its display name must all be non-null, since they become
     * Hashtable keys or values and Hashtable rejects null.
     */
    private boolean isValidChat(ContactListSource chat) {
        boolean result = false;
        if (chat != null && chat.getServiceKey() != null && chat.getDisplayName() != null) {
            result = true;
        }
        return result;
    }

    /**
     * Tries chatId as a service key, then as an alias resolved through the alias table. Returns
     * null for a null id or when neither matches.
     */
    public ContactListSource getChat(String chatId) {
        if (chatId == null) {
            return null;
        }
        ContactListSource result = (ContactListSource) this.chatsById.get(chatId);
        if (result == null) {
            String key = (String) this.chatIdByParticipants.get(chatId);
            if (key != null) {
                result = (ContactListSource) this.chatsById.get(key);
            }
        }
        return result;
    }

    public ContactListSource findSingleChat(String from, String to) {
        String key = (String) this.chatIdByParticipants.get(from + ":" + to);
        ContactListSource result = null;
        if (key != null) {
            result = (ContactListSource) this.chatsById.get(key);
        } else {
            key = (String) this.chatIdByParticipants.get(to + ":" + from);
            if (key != null) {
                result = (ContactListSource) this.chatsById.get(key);
            }
        }
        return result;
    }

    /**
     * Accepts either a service key or an alias. For a key, the chat's own aliases are cleared
     * according to its type. For an alias, the key it names is removed from both tables. A removed
     * ChatRoom is then closed with closeAll.
     */
    public ContactListSource removeChat(String chatID) {
        if (chatID == null) {
            return null;
        }
        ContactListSource result = null;
        synchronized (this.chatsById) {
            result = (ContactListSource) this.chatsById.remove(chatID);
            // Removing chatID from the alias table as well covers callers that pass an alias
            // instead of a key.
            String key = (String) this.chatIdByParticipants.remove(chatID);
            if (result == null) {
                if (key != null) {
                    result = (ContactListSource) this.chatsById.remove(key);
                    this.chatIdByParticipants.remove(key);
                }
            } else if (result instanceof ContactMessenger) {
                Vector chatMemberList = result.getMemberList();
                if (chatMemberList != null && chatMemberList.size() == 2) {
                    this.chatIdByParticipants.remove(((String) chatMemberList.elementAt(0)) + ":" + ((String) chatMemberList.elementAt(1)));
                    this.chatIdByParticipants.remove(((String) chatMemberList.elementAt(1)) + ":" + ((String) chatMemberList.elementAt(0)));
                }
            } else if (result instanceof ChatRoom) {
                // multichat
                this.chatIdByParticipants.remove(result.getServiceKey());
                this.chatIdByParticipants.remove(result.getDisplayName());
            }
        }

        // Once no chats remain, any leftover aliases are discarded.
        if (this.chatsById.isEmpty()) {
            this.chatIdByParticipants.clear();
        }

        ProxyLog.logInfo("RemoveChatMapping; ChatMapping size: " + this.chatIdByParticipants.size());
        if (result instanceof ContactMessenger) {
            ProxyLog.logInfo("RemoveSingleChat " + result.getServiceKey() + "; size: " + this.chatsById.size());
        } else if (result instanceof ChatRoom) {
            ((ChatRoom) result).closeAll();
            ProxyLog.logInfo("RemoveMultiChat " + result.getServiceKey() + "; size: " + this.chatsById.size());
        }

        return result;
    }

    /**
     * One-to-one chats whose members include this connection's login id are removed. Every other
     * chat is cast to SessionListener and told the session closed.
     */
    public void removeChatsOf(SametimeConnection sc) {
        if (sc == null) {
            return;
        }

        synchronized (this.chatsById) {
            Enumeration en = this.chatsById.keys();
            ContactListSource chat = null;
            while (en.hasMoreElements()) {
                chat = (ContactListSource) this.chatsById.get(en.nextElement());
                if (chat instanceof ContactMessenger) {
                    if (chat.getMemberList().contains(sc.getLoginId())) {
                        this.removeChat(chat.getServiceKey());
                    }
                } else {
                    // close all the participants as current user has logged
                    // out.
                    ((SessionListener)chat).onSessionClosed(sc);
                }
            }
        }
    }

    /**
     * Both tables are null afterwards, so the registry must not be used again.
     */
    public void clear() {
        if (chatIdByParticipants != null) {
            chatIdByParticipants.clear();
            chatIdByParticipants = null;
        }
        if (chatsById != null) {
            chatsById.clear();
            chatsById = null;
        }
    }
}
