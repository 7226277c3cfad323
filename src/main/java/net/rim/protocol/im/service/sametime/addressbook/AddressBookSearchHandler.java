/*
 * Declares a search over one job list, given the borrowed settings as an untyped Object.
 */
package net.rim.protocol.im.service.sametime.addressbook;

/**
 * Runs the address book search of one job list, with the connection settings the caller borrowed.
 */
public interface AddressBookSearchHandler {

    void search(AddressBookJobList list, Object params);
}
