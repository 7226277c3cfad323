package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import net.rim.ippp.jad.JavaRuntime;

/**
 * Transcoder for vnd.rim.cod content.
 */
public class Transcoder extends JavaRuntime
{
}
