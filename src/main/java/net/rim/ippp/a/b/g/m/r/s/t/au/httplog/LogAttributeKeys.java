package net.rim.ippp.a.b.g.m.r.s.t.au.httplog;

import net.rim.ippp.log.HttpLogAttributes;

/**
 * Log attribute keys used by the HTTPS log.
 */
public class LogAttributeKeys extends HttpLogAttributes
{
}
