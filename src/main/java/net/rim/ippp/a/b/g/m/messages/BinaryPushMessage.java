/*
 * An empty subclass of PushMessage2 that adds no fields or behaviour.
 */
package net.rim.ippp.a.b.g.m.messages;

public class BinaryPushMessage extends PushMessage2 {
}
