/*
 * A profile node's children by key, plus an optional ordering that ProfileContents uses for sort
 * 0.
 */
package net.rim.ide;

import java.util.Comparator;
import java.util.Enumeration;

/**
 * Something in a profile with children: its items by key, and the order they are shown in.
 */
interface ProfileItemSource
{
    ProfileItem get(Object key);

    Enumeration getChildrenKeys();

    int getChildCount();

    Comparator getComparator();
}
