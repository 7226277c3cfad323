/*
 * Session action that sends capability notice 32 through a non-null session's server listener.
 */
package net.rim.protocol.im.service;


class ListenerNotifyAction implements SessionAction
{
    @Override
    public void execute(ImServiceSession session)
    {
        if (session != null)
        {
            session.getServerListener().sendCapabilityNotice(32);
        }
    }
}
