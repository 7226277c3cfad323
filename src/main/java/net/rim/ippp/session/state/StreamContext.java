/*
 * Mutable record of one XMPP stream's negotiated values. It holds header attributes (id, to, from,
 * version, lang, xmlns) and flags for started, authenticated and bound. It also holds lower-cased
 * mechanism names and a list of pending strings. Nothing here sends or parses data; callers fill
 * and read it as negotiation goes on. The authenticated and bound flags can be set but never
 * cleared.
 */
package net.rim.ippp.session.state;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StreamContext {

	private String id;
	private String to;
	private String version;
	private String[] parts;
	private String from;
	private String lang;
	private boolean started;
	private boolean authenticated;
	private boolean bound;
	private List<String> mechanisms;
	private List<String> pending;
	private String name;
	private String xmlns;
	
	public StreamContext(String name) {
		id = null;
		to = null;
		version = null;
		parts = null;
		from = null;
		lang = null;
		started = false;
		xmlns = null;
		// Single add calls from different threads are serialized. getPending returns this same
		// list, so a caller iterating it must lock on it.
		pending = Collections.synchronizedList(new LinkedList<String>());
		this.name = name;
		// Unlike pending, this list is not synchronized.
		mechanisms = new LinkedList<String>();
		authenticated = false;
		bound = false;		
	}
	public String getName() {
		return name;
	}
	public boolean isAuthenticated() {
		return authenticated;
	}
	public void setAuthenticated() {
		authenticated = true;
	}
	public boolean isBound() {
		return bound;
	}
	public void setBound() {
		bound = true;
	}
	public boolean hasMechanism(String mechanism) {
		// Names are stored lower-cased, so "PLAIN" and "plain" match. A null name throws.
		return mechanisms.contains(mechanism.toLowerCase());
	}
	public void addMechanism(String mechanism) {
		mechanisms.add(mechanism.toLowerCase());
		// Once the list holds two or more entries, a repeated name included, authenticated becomes
		// true.
		if (mechanisms.size() > 1) {
			authenticated = true; 
		}
	}
	public void removeMechanism(String mechanism) {
		if (mechanisms.contains(mechanism.toLowerCase())) {
			// Removes only the first matching entry if a name was added more than once.
			mechanisms.remove(mechanism.toLowerCase());
		}
	}
	public List<String> getMechanisms() {
		// A read-only view that still shows later changes to the list.
		return Collections.unmodifiableList(mechanisms);
	}
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String[] getParts() {
		return parts;
	}

	public void setParts(String[] parts) {
		this.parts = parts;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public String getXmlns() {
		return xmlns;
	}

	public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
	}
	public void addPending(String s) {
		pending.add(s);
	}
	public List<String> getPending() {
		return pending;
	}

}
