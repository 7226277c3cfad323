/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.rim.utility.async;

class Placeholder {}
