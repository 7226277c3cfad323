/*
 * Declares an empty class with no fields or methods of its own.
 */
package net.rim.security.auth;

public class PrivateCredential
{
    
}
