/*
 * Package-private class with no fields or methods, so its instances carry no state.
 */
package net.rim.application.ipproxyservice;

class EmptyHolder {}
