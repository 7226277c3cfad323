/*
 * Empty class with no fields or methods.
 */
package torbeto.mirrim.gateway;

public class Placeholder2 {}
