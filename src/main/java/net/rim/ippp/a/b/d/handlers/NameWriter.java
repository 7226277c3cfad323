/*
 * Copies a GmePacket's payload text and IV into a NameRecord and forwards it to the next layer.
 */
package net.rim.ippp.a.b.d.handlers;

import java.io.IOException;

import net.rim.ippp.translation.GmeLayer;
import net.rim.ippp.server.core.protocol.gme.GmePacket;
import net.rim.ippp.server.core.protocol.name.packet.NameRecord;

public class NameWriter extends GmeLayer {
	public NameRecord name;

	public NameWriter() throws Throwable {
	}

	@Override
	public void write(Object o) throws IOException {
		// A record assigned to the public field before the call is filled and forwarded instead of
		// a new one. After a successful write, the field is null either way.
		if (this.name==null) {
			this.name=new NameRecord();
		}
		GmePacket gpm=(GmePacket) o;
		this.name.setText(new String(gpm.getPayload()));
		this.name.setIv(gpm.getIv());
		this.getNext().write(this.name);
		this.name=null;
	}
}
