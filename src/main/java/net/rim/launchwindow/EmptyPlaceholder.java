/*
 * A package-private class with no members and no behaviour.
 */
package net.rim.launchwindow;

class EmptyPlaceholder {}
