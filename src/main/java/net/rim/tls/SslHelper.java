/*
 * Package-private class that declares no fields, constructors or methods.
 */
package net.rim.tls;

class SslHelper
{
}
