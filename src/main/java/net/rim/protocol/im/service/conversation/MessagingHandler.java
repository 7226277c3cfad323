/*
 * Declares one callback per message type of the messaging service, so that a dispatcher can route
 * each decoded message to its own method. The first eight take arrivals such as invites, incoming
 * messages and call ends in a parameter named request. The other ten take replies,
 * acknowledgements and status answers in a parameter named response.
 */
package net.rim.protocol.im.service.conversation;

/**
 * Receives the messages of the messaging service.
 */
public interface MessagingHandler
{
    void onSubscriptionSource(SubscriptionSource request);

    void onConferenceInvite(ConferenceInvite request);

    void onIncomingMessage(IncomingMessage request);

    void onParticipantsAdded(ParticipantsAdded request);

    void onConversationEnd(ConversationEnd request);

    void onConversationMessage(ConversationMessage request);

    void onTransferCancel(TransferCancelNotice request);

    void onInboundMessage(InboundMessage request);

    void onStatusInfo(StatusInfo response);

    void onListReply(ListReply response);

    void onRegisterReply(RegisterReply response);

    void onStatusResponse(StatusResponse response);

    void onAckResponse(AckResponse response);

    void onRegisterResponse(RegisterResponse2 response);

    void onStatusReply(StatusReply response);

    void onConversationInfo(ConversationInfo response);

    void onResultResponse(ResultResponse response);

    void onResponseMessage(ResponseMessage response);
}
