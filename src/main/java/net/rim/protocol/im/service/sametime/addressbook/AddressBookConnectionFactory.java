/*
 * Gives commons-pool a new AddressBookHttpConfig each time the pool needs one; the other lifecycle
 * hooks keep BasePoolableObjectFactory's defaults.
 */
package net.rim.protocol.im.service.sametime.addressbook;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * Makes the HTTP settings that AddressBookService pools for its searches.
 */
public class AddressBookConnectionFactory extends BasePoolableObjectFactory {

    @Override
    public Object makeObject() {
        return new AddressBookHttpConfig();
    }
}
