package net.rim.protocol.srp;

import java.util.Comparator;

/**
 * Orders sessions: active ones first by start time, then the
 * primary standby session of a group before the other standby ones.
 */
class EntryComparator implements Comparator
{
    final ConnectionRegistry sessions;

    EntryComparator(ConnectionRegistry sessions)
    {
        this.sessions = sessions;
    }
    
    
    /**
     * Compare two sessions by state, start time and identity
     */
    public int compareSessions(SRPSession s1, SRPSession s2)
    {
        if ( (s1 == null) || (s2 == null) )
            throw new NullPointerException();
        
        if (s1 == s2)
            return 0;
        
        if (s1.getState() != s2.getState())
            return (s1.isActive()) ? -1 : 1;

        if (s1.isActive())
        {
            if (s1.getStartTime() < s2.getStartTime())
                return(-1);

            if (s2.getStartTime() < s1.getStartTime())
                return(+1);

            // Equal start times fall back to identity, so distinct active sessions order
            // consistently. A null identity throws.
            return s1.getIdentity().compareTo(s2.getIdentity());
        } else
        {
            // Only standby sessions reach this branch. The result depends on the registry's
            // current primaries, which is why SRPSession removes and re-adds a session around any
            // change to them.
            boolean p1 = (s1 == sessions.primaryByGroup.get(s1.getUserName()));
            boolean p2 = (s2 == sessions.primaryByGroup.get(s2.getUserName()));

            if  (p1 && !p2)
                return -1;

            if  (p2 && !p1)
                return +1;
            
            return s1.getIdentity().compareTo(s2.getIdentity());
        }
    }

    /**
     * {@inheritDoc}
     */
	public int compare(Object o1, Object o2) {
		return compareSessions((SRPSession)o1, (SRPSession)o2);
	}
}
