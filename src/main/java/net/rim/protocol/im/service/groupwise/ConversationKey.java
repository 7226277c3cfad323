package net.rim.protocol.im.service.groupwise;

/**
 * Class maps conversation to unique "hashcode", it's used to help relate
 * a conversation to its translation key
 */
class ConversationKey {  
    private String id;

    public ConversationKey(String id) {
        this.id = id;
    }

    public String getGuid() {
        return id;
    }

    /**
     * equals is not overridden, so compare keys through getId(), as GroupwiseConversation does.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
