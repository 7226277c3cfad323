/*
 * Sorts network resources by comparing their paths with the path type's compareTo. Both arguments
 * are cast, so any other element type throws ClassCastException.
 */
package net.rim.protocol.dftp;

import java.util.Comparator;

import net.rim.protocol.file.NetworkResource;

/**
 * Orders {@link NetworkResource} instances by their paths.
 */
final class ResourcePathComparator implements Comparator {
    @Override
    public int compare(final Object o1, final Object o2) {
        return ((NetworkResource) o1).getPath().compareTo(((NetworkResource) o2).getPath());
    }
}
