/*
 * Declares no fields or methods, so its instances carry no state.
 */
package torbeto.mirrim.gateway;

public class Marker {
}
