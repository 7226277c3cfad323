package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * implements a binary tree that is used to hold list of media types. The quality values (q = value) can be assigned in each media
 * type. By default, the q value is 1.
 * <p>
 * Two orderings can be performed, either left (pass false in constructor) in which the keys will be in descending order, or right (pass
 * true to constructor) in which case the keys are in ascending order.
 * <p>
 * If no parameter is passed to the constructor, then the default is left, in which the keys will be in descending order.
 * <p>
 * The binary is built such that new entries are sorted by their corresponding quality value of their media types. 
 * The right sub-tree of any media type includes all nodes that have an equal or lower quality value than this node. The left sub-tree 
 * includes nodes that have a higher quality value than this node.
 * <p>
 * This data structure was mainly designed for sorting accept line media records for http protocol Accept header.  
 * <p>
 */
public class MediaTypesOrderedList {

    /**
     * Binary tree root
     */
    private MediaType root = null;

    /**
     * the order of returning the binary tree to hold the media records Default is left (false)
     */
    private boolean order = false;

    /**
     * array list of sorted list termp holder
     */
    private List orderedList;

    /**
     * piblic empty constructor
     */
    public MediaTypesOrderedList() {
        super();
    }

    /**
     * constructor
     * 
     * @param order LEFT (false) or RIGHT (true)
     */
    public MediaTypesOrderedList(boolean order) {
        super();
        // true lists lower q first; the default false lists higher q first.
        this.order = order;
    }

    /**
     * add a list of media records to the tree, represented by accept line fields
     * 
     * @param accept The string representing the accept line, it should have mime type sperated by comma e.g. image/*,im/jpeg,imimpng/jpeg
     */
    public void add(String accept) {
        if (accept != null) {
            String[] al = accept.split(",");
            for (int i = 0, size = al.length; i < size; i++) {
                MediaType mt = new MediaType(al[i]);
                this.add(mt);
            }
        }
    }

    /**
     * add a media record to the tree
     * 
     * @param temp The MediaType object to add to the tree
     */
    public void add(MediaType temp) {
        if (temp != null) {
            if (root == null) {
                // if tree root element is null, element will be set to new elem
                root = temp;
            } else {
                // lets see if there are any subelements in the tree, and add
                // this record as a leave
                add1(root, temp);
            }

        }
    }

    /**
     * add a the media type element to the binary tree
     * 
     * @param temp The MediaType to try to add to the binary tree
     * @param toAdd The MediaType object to add to the binary tree
     */
    private void add1(MediaType temp, MediaType toAdd) {
        // check the basic scenario
        if (temp == null || toAdd == null) return;

        // check if the the sup-tree node contains the same media type, ignore
        // it then
        if (temp.equals(toAdd)) {
            // Exact duplicates (same range, q and extensions) are dropped. The same range with
            // another q is kept as a second node.
            return;
        }

        /**
         * go down the tree structure Information is already sorted in arraylist, high quality on the left subtree, so on and so
         * forth.
         */

        // right subtree will hold information that is of lower or equal
        // quality value than the node itself, and the left subtree will hold
        // information that is of higher quality value than the node itself.
        if (temp.getQValue() >= toAdd.getQValue()) {
            // Ties go right, so with the default order equal-q types come out in insertion order.
            // The tree is never rebalanced: many equal q values form one long right chain, and
            // recursion depth grows with it.
            MediaType mt1 = temp.getRightMediaType();

            if (mt1 != null) {
                // add to it
                add1(mt1, toAdd);
            } else {
                // append it here
                temp.setRightMediaType(toAdd);
            }

            mt1 = null;
        } else {
            MediaType mt1 = temp.getLeftMediaType();

            if (mt1 != null) {
                // add to it
                add1(mt1, toAdd);
            } else {
                // append it here
                temp.setLeftMediaType(toAdd);
            }
            mt1 = null;
        }
    }

    /**
     * check to see if this MediaTypesOrderedList contain the given mediaType. There are five cases to introduce mediaType: 1) mtg contains mt 2) mt contains mtg 3) they are equal 4) mtg and mt
     * does not intersect 5) intersect
     * 
     * @param mt The input MediaType
     * @return MediaType - retrun generic media type or the mediaType as defined
     */
    public MediaType getMatchMediaTypeFor(MediaType mt) {
        // Returns mt itself on an exact match, otherwise a covering entry, or null. Only ranges
        // are tested for covering, so q does not affect which entries qualify.
        if (mt != null) {
            MediaType mtg = null;
            // convert to sorted list
            List list = getOrderedList();
            for (Iterator i = list.iterator(); i.hasNext();) {
                MediaType temp = (MediaType) i.next();
                // first check to see if both are equla, if so return the mt
                // media type
                if (temp.equals(mt)) return mt;

                // check to see if temp is generic match for the mt
                if (temp.getMediaRange().covers(mt.getMediaRange())) {
                    if (mtg != null) {
                        // A later covering entry replaces the current one unless the current one
                        // is more specific than it by isMoreSpecificThan.
                        if (!mtg.isMoreSpecificThan(temp))
                        // keep the current match only if it is more specific
                            mtg = temp;

                    } else {
                        mtg = temp;
                    }
                }
            }
            if (mtg != null) return mtg;
        }
        return null;
    }

    /**
     * check to see if binary tree contains a MediaType that has the specified media rang
     * 
     * @param mr The media range String to check existence
     * @return boolean
     */
    public boolean hasMediaRange(String mr) {
        // Compares ranges only, ignoring case, q and parameters.
        MediaRange mr1 = new MediaRange(mr);
        List list = getOrderedList();
        for (Iterator i = list.iterator(); i.hasNext();) {
            MediaType temp = (MediaType) i.next();
            // check to see if the media ranges are equal
            if (temp.getMediaRange().equals(mr1)) return true;
        }
        return false;
    }

    /**
     * get an sorted list of the elements of the binary tree. The objects in the list are of type MediaType 
     * 
     * @return List of entry objects
     */
    public List getOrderedList() {
        // Rebuilt and re-sorted on every call; the tree itself is not changed.
        orderedList = new ArrayList();
        // if root is null do nothing
        // construct array list
        travers(root);
        sortPreference();
        return orderedList;
    }

    private void sortPreference() {
        MediaType mt[] = (MediaType[]) orderedList.toArray(new MediaType[orderedList.size()]);
        if (mt != null) {
            int i = 0;
            int j = 0;
            int size = mt.length;

            List olist = new ArrayList();

            for (i = 0; i < size - 1; i++) {
                for (j = i + 1; j < size; j++) {
                    MediaType mt1 = mt[i];
                    MediaType mt2 = mt[j];

                    // check to see if mt1 covers mt2 - that is mt1 media type is
                    // a superset of the mt2.
                    if (mt1.covers(mt2)) {
                        // check if we already have a preference by q value
                        if (mt1.getQValue() == mt2.getQValue()) {
                            // same q value: the more specific media type goes first
                            // swap
                            mt[i] = mt2;
                            mt[j] = mt1;
                        }
                    } else {
                        // check if they are equals and mt2 has more parameters than mt1
                        // also swap them
                        if (mt2.equals(mt1) && mt2.hasMorePararmeters(mt1)) {
                            // swap them
                            mt[i] = mt2;
                            mt[j] = mt1;
                        }
                    }
                    mt1 = null;
                    mt2 = null;
                }
            }
            // set ordered list to the array
            for (i = 0; i < size; i++) {
                olist.add(mt[i]);
            }
            orderedList = olist;
        }
    }

    /**
     * return the media types records as string contatentated by commas
     */
    public String toString() {
        // Entries are joined by "," without spaces, each written with its q and parameters.
        StringBuffer sb = new StringBuffer();
        List list = getOrderedList();
        // loop on all elements and generate string
        for (Iterator i = list.iterator(); i.hasNext();) {
            MediaType temp = (MediaType) i.next();
            if (sb.length() != 0) {
                // if there are previous elements, add the comma
                sb.append(",");
            }
            temp.append(sb);
        }
        return sb.toString();
    }

    /**
     * traverse the tree
     * 
     * @param m The media type object to traverse it
     */
    private void travers(MediaType m) {
        if (m != null) {
            MediaType r = m.getRightMediaType();
            MediaType l = m.getLeftMediaType();
            if (r == null && l == null) {
                // add this medua type object to the list and return
                orderedList.add(m);
                return;
            } else
                travers(order ? r : l);
            // add this media type object to the list
            orderedList.add(m);
            travers(order ? l : r);
        }
    }
}
