/*
 * Declares an empty public class with no fields, methods or explicit constructors.
 */
package torbeto.mirrim.gateway;

public class MailStore {
}
