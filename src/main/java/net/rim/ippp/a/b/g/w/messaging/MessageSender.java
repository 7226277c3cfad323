/*
 * Abstract base that turns IM protocol events into codec Packets and pushes them through an
 * ImProcessorThread. Each send method builds a Packet for serviceName, stamps it with sourceId via
 * setToken, fills it with one Packet builder call, then hands it to transport.forwardRequest. An
 * IOException from forwarding is rethrown as ServerException carrying only the original message;
 * exceptions from building the packet pass through unchanged, except in sendQuiet.
 */
package net.rim.ippp.a.b.g.w.messaging;

import java.io.IOException;

import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.Packet;
import net.rim.ippp.a.b.t.aT.aU.aV.codec.ValueGroup;

public abstract class MessageSender {
	/**
	 * Every send method forwards through this, so it has to be non-null before sending.
	 */
	public ImProcessorThread transport = null;
	public String serviceName;
	public String sourceId;

	/**
	 * Argument order crosses the field order: token becomes sourceId and sid becomes serviceName.
	 */
	public MessageSender(String token, String sid, ImProcessorThread t) {
		this.transport = t;
		this.serviceName = sid;
		this.sourceId = token;
	}

	/**
	 * Builds an accept-contact-request packet from the two strings.
	 */
	public void sendPair(String x, String y) throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendAcceptContactRequest(x, y);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Same steps as sendPair, but fills a leave-conversation broadcast.
	 */
	public void sendPairAlt(String x, String y) throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendLeaveConversationBroadcast(x, y);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	// failures are deliberately swallowed here
	public void sendQuiet(int branch, String user, String host, String port) throws ServerException {
		// Packet creation sits inside the try as well, so a failure in forUser, setToken,
		// sendLoginResponse or forwarding is equally silent and this method never throws
		// ServerException.
		try {
			Packet p = Packet.forUser(serviceName);
			p.setToken(sourceId);
			p.sendLoginResponse(branch, user, host, port);
			transport.forwardRequest(p);
		} catch (Exception ex) {
		}
	}

	/**
	 * Fills a logout packet with the branch code and message.
	 */
	public void sendCode(int branch, String msg) throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendLogout(branch, msg);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Keep-alive packet: no arguments beyond serviceName and sourceId go into it.
	 */
	public void sendEmpty() throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendKeepAlive();
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Fills a message packet; the five strings go to sendMessage in the order given.
	 */
	public void sendFiveStringsAlt(String x, String y, String x1,
			String x2, String x3) throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendMessage(x, y, x1, x2, x3);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Fills a typing-notification packet with the flag and text.
	 */
	public void sendFlag(String x, boolean b, String msg)
			throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendTyping(x, b, msg);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds a block-contact response carrying branch, user, namespace, func and the flag.
	 */
	public void sendFlagged(int branch, String user, String namespace, String func, boolean b)
			throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendBlockContactResponse(branch, user, namespace, func, b);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds a multi-message packet; the array x2 is passed straight to sendMultiMessage.
	 */
	public void sendWithList(String x, String x1, String[] x2,
			String x3, String x4) throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendMultiMessage(x, x1, x2, x3, x4);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds an invite-participant response for the given branch and endpoint strings.
	 */
	public void sendIndexed(int branch, String msg, String user, String host, String port)
			throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendInviteParticipantResponse(branch, msg, user, host, port);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds an invite-participant broadcast from the five strings.
	 */
	public void sendFiveStrings(String x, String x1, String x2,
			String x3, String x4) throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendInviteParticipantBroadcast(x, x1, x2, x3, x4);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds an accept-invitation request from two string arrays and four strings.
	 */
	public void sendLists(String[] x, String[] x1, String x2, String x3,
			String x4, String x5) throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendAcceptInvitationRequest(x, x1, x2, x3, x4, x5);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds an add-contact response from branch plus seven strings, in the order
	 * sendAddContactResponse takes them.
	 */
	public void sendEightFields(int branch, String group, String grid, String type, String user, String namespace, String func, String msg)
			throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendAddContactResponse(branch, group, grid, type, user, namespace, func, msg);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds an add-group response.
	 */
	public void sendFiveFields(int branch, String grid, String type, String user, String namespace) throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendAddGroupResponse(branch, grid, type, user, namespace);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Same arguments as sendFiveFields but builds a remove-group response, so swapping the two
	 * calls changes the message sent.
	 */
	public void sendFiveField(int branch, String grid, String type, String user, String namespace) throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendRemoveGroupResponse(branch, grid, type, user, namespace);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds a presence update with two flags and an int from the caller.
	 */
	public void sendMixed(String x, boolean b, boolean b1, int x2, String x3)
			throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendPresenceUpdate(x, b, b1, x2, x3);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds a remove-contact response.
	 */
	public void sendSix(int branch, String grid, String type, String user, String namespace, String func)
			throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendRemoveContactResponse(branch, grid, type, user, namespace, func);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds a rename-group response; msg fills the slot that sendSix uses for func.
	 */
	public void sendSixAlt(int branch, String grid, String type, String user, String namespace, String msg)
			throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendRenameGroupResponse(branch, grid, type, user, namespace, msg);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds a rename-contact response.
	 */
	public void sendQuad(int branch, String type, String user, String namespace)
			throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendRenameContactResponse(branch, type, user, namespace);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Same eight arguments as sendEightFields, but builds a move-contact response.
	 */
	public void sendEightAlt(int branch, String group, String grid, String type, String user, String namespace, String func, String msg)
			throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendMoveContactResponse(branch, group, grid, type, user, namespace, func, msg);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}

	/**
	 * Builds a contact-list packet from x and the ValueGroup array.
	 */
	public void sendArray(String x, ValueGroup[] xgroup) throws ServerException {
		Packet p = Packet.forUser(serviceName);
		p.setToken(sourceId);
		p.sendContactList(x, xgroup);
		try {
			transport.forwardRequest(p);
		} catch (IOException ex) {
			throw new ServerException(ex.getMessage());
		}
	}
}
