/*
 * Declares an empty package-private class with no fields, methods or behaviour.
 */
package net.rim.protocol.file.provider.windows;

class WinPlaceholder {}
