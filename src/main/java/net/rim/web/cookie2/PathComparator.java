/*
 * Sorts cookies by path in reverse string order, so a path always comes before any shorter path
 * that is its prefix.
 */
package net.rim.web.cookie2;

import java.util.Comparator;

class PathComparator implements Comparator
{
    final CookieStore2 store;

    PathComparator(CookieStore2 cookiestore2) {
        store = cookiestore2;
    }

    /**
     * Negating String.compareTo is enough here because its result is a character or length
     * difference, never Integer.MIN_VALUE.
     */
    @Override
    public int compare(Object o1, Object o2) {
        // Descending order, so "/a/b" sorts before "/a".
        return -((Cookie2)o1).getPath().compareTo(((Cookie2)o2).getPath());
    }
}
