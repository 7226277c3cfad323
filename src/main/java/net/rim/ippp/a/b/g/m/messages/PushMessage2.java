/*
 * A base push message type with no fields or methods of its own.
 */
package net.rim.ippp.a.b.g.m.messages;

public class PushMessage2 {

}
