package com.lotus.sametime.lookup;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the answers to a name
 * resolution.
 */
public interface ResolveListener {

    void resolved(ResolveEvent event);

    void resolveConflict(ResolveEvent event);

    void resolveFailed(ResolveEvent event);
}
