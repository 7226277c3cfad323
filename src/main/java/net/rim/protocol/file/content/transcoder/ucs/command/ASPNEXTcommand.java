/*
 * NEXT command; it is serialized entirely by the inherited generic writer.
 */
package net.rim.protocol.file.content.transcoder.ucs.command;

public class ASPNEXTcommand extends ASPXMLcommand {

	public String getName() {
		return "NEXT";
	}
}
