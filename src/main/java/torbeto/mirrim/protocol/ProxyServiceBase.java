/*
 * Declares a concrete subclass of AbstractProxyService that adds no members of its own.
 */
package torbeto.mirrim.protocol;

public class ProxyServiceBase extends AbstractProxyService{
}
