/*
 * Reuses FileRequestHandler unchanged under this package's Handler class name.
 */
package net.rim.protocol.iplayer.connection.handler.device.smb;

import net.rim.ippp.a.b.g.m.r.s.t.bI.filehandler.FileRequestHandler;

public class Handler extends FileRequestHandler
{
}
