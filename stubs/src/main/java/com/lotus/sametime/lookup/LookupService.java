package com.lotus.sametime.lookup;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): lookups in the community
 * directory.
 */
public interface LookupService {

    Resolver createResolver(boolean onlyUnique, boolean exhaustive, boolean resolveUsers, boolean resolveGroups);

    GroupContentGetter createGroupContentGetter();
}
