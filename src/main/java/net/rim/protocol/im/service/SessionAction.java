/*
 * Single-method callback that takes an ImServiceSession, so a lambda can implement it.
 */
package net.rim.protocol.im.service;

/**
 * A task that ImService.performTaskOnSessions runs once for each of its sessions.
 */
public interface SessionAction {
    void execute(ImServiceSession session);
}
