package net.rim.protocol.im.service.cwa;

import java.util.Comparator;

/**
 * Comparator for the entries of a ContactRoster.
 */
class ContactComparator implements Comparator
{
    final ContactRoster group;

    /**
     * construct ContactComparator.
     * 
     * @param aGroup
     */
    ContactComparator(final ContactRoster aGroup)
    {
        this.group = aGroup;
    }

    /**
     * compare two entries by their group values.
     * 
     * @param thiz
     * @param that
     * @return int
     */
    public int compareByName(final Contact thiz, final Contact that)
    {
        // Case-sensitive String ordering of getGroup() values; a null group value throws.
        return thiz.getGroup().compareTo(that.getGroup());
    }

    /**
     * compare two entries.
     * 
     * @param left
     * @param right
     * @return int
     */
    public int compare(final Object left, final Object right)
    {
        return compareByName((Contact) left, (Contact) right);
    }
}
