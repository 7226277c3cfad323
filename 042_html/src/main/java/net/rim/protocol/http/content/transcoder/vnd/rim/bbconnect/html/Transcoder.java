package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.html;

import net.rim.ippp.a.b.g.h.i.j.k.b.aT.Y.hJ;

public final class Transcoder extends hJ {
  // Entry point that does nothing.
  public static final void main(String[] args) {}
}
