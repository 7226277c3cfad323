/*
 * Adds nothing to ServiceBase and only gives its behaviour a concrete class.
 */
package torbeto.mirrim.gateway;

public class DefaultProtocolHandler extends ServiceBase {

}
