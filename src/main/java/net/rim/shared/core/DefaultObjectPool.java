/*
 * Adds nothing to AbstractObjectPool; its constructor only calls the superclass one, so every
 * default comes from there.
 */
package net.rim.shared.core;

/**
 * The pool a {@link PoolManagementPolicy} uses when none is given: an
 * {@link AbstractObjectPool} with its default name, sizes and timeout.
 */
public class DefaultObjectPool extends AbstractObjectPool {

    public DefaultObjectPool() {
        super();
    }
}
