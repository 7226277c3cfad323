/*
 * Concrete ServiceStubBase subclass adding no fields or methods of its own.
 */
package torbeto.mirrim.database;

public class ServiceStub extends ServiceStubBase
{
}
