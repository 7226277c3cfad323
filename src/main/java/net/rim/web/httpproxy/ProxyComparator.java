package net.rim.web.httpproxy;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This comparator sorts on active state. Good proxies, followed by bad proxies.
 */
public class ProxyComparator implements Comparator {
    /**
     * The comparator is stateless, so one shared instance serves every sort.
     */
    public static final Comparator ACTIVE_STATE_COMPARATOR = new ProxyComparator();

    /**
     * Non-proxy arguments compare equal and keep their order.
     */
    public int compare(Object obj1, Object obj2) {
        if ((obj1 instanceof HttpProxy) && (obj2 instanceof HttpProxy)) {
            return compare((HttpProxy) obj1, (HttpProxy) obj2);
        }

        // This shouldn't happen.
        return 0;
    }

    /**
     * Active before inactive. Ties return 0, and Collections.sort is stable, so the configured
     * order is kept within each group.
     */
    public int compare(HttpProxy p1, HttpProxy p2) {
        if (p1.isActive() && !p2.isActive()) {
            return -1;
        } else if (!p1.isActive() && p2.isActive()) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean equals(Object comp) {
        if (comp instanceof ProxyComparator) {
            return true;
        }

        return false;
    }

    /** This will sort for active state. Returns false without sorting if the first element is already active. */
    public static final boolean sort(List list) {
        // Expects a non-empty list; get(0) throws on an empty one.
        if (((HttpProxy) list.get(0)).isActive()) {
            return false;
        }

        Collections.sort(list, ACTIVE_STATE_COMPARATOR);
        return true;
    }

    public static final boolean sort(HttpProxy[] proxies) {
        if (proxies[0].isActive()) {
            return false;
        }

        // Arrays.asList writes through to the array, so the caller's array is reordered in place.
        List list = Arrays.asList(proxies);
        Collections.sort(list, ACTIVE_STATE_COMPARATOR);
        list.toArray(proxies);
        return true;
    }
}
