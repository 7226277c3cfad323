/*
 * Declares an empty package-private class that has no fields, methods or behavior.
 */
package net.rim.web.server.service.push;

class PushServiceImpl$1 {}
