package net.rim.protocol.iplayer.connection.handler.device.httpc;

import torbeto.mirrim.gateway.HttpcCore;

/**
 * This class represents an HTTPC handler.
 */
public class Handler extends HttpcCore
{
}
