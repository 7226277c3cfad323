/*
 * Declares a single test for whether a tree node resembles another object.
 */
package net.rim.ide;

interface SimilarTreeNode {
    boolean isSimilarTo(Object object);
}
