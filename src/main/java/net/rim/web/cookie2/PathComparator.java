package net.rim.web.cookie2;

import java.util.Comparator;

class PathComparator implements Comparator
{
    final CookieStore2 store;

    PathComparator(CookieStore2 cookiestore2) {
        store = cookiestore2;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        // Descending order, so "/a/b" sorts before "/a".
        return -((Cookie2)obj).getPath().compareTo(((Cookie2)obj1).getPath());
    }
}
