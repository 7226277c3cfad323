/*
 * Builds a contacts role-map update request for one passport name. setPassportName and setBlocked
 * store values, and getBody turns them into a MspRoleLists with a single RoleList.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.MspRoleEnumerationType;
import com.live.schemas.mws._2006._10.contacts.MspRoleList;
import com.live.schemas.mws._2006._10.contacts.MspRoleLists;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.contacts.ContactPassportEditor;
import net.rim.protocol.im.service.contacts.ContactsNamespace;

/**
 * Contains a passport name and a role, which are put into a <code>RoleList</code>. This
 * is the information that's updated when you block or unblock a contact.
 */
class RoleUpdateRequest extends AbstractSoapMessage implements ContactPassportEditor {
	private String passportName;
	private MspRoleEnumerationType roleType;

	public RoleUpdateRequest(MessageFactory factory) {
		super(factory);
	}

	public void setPassportName(String passport) {
		this.passportName = passport;
	}

	/**
	 * true selects BLOCKED and false selects ALLOWED; before any call the role stays null.
	 */
	public void setBlocked(boolean blocked) {
		roleType = blocked ? MspRoleEnumerationType.BLOCKED
				: MspRoleEnumerationType.ALLOWED;
	}

	public String getAction() {
		return ContactsNamespace.ROLEMAP_UPDATE.getRequestAction();
	}

	public ServiceDescriptor getIdentity() {
		return ContactsNamespace.getInstance();
	}

	/**
	 * Builds a fresh container from the current fields on each call, so the setters may run in any
	 * order beforehand. Example: setBlocked(true) and setPassportName("x") give one RoleList with
	 * role BLOCKED and passport names ["x"].
	 */
	protected MspRoleLists getBody() {
		final MspRoleLists container = new MspRoleLists();
		final MspRoleList roleList = new MspRoleList();
		roleList.setRole(roleType);
		roleList.getPassportName().add(passportName);
		container.getRoleList().add(roleList);
		return container;
	}

	protected QName getBodyName() {
		return ContactsNamespace.ROLEMAP_UPDATE.getRequestName();
	}
}
