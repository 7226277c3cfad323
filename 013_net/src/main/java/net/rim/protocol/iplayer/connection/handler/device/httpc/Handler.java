package net.rim.protocol.iplayer.connection.handler.device.httpc;

import torbeto.mirrim.database.HttpcHandlerBase;

/**
 * Adds nothing; all behaviour comes from HttpcHandlerBase.
 */
public class Handler extends HttpcHandlerBase
{
}
