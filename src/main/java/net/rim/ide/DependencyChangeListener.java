/*
 * A single callback that carries no data, so a listener re-reads whatever dependency state it
 * needs.
 */
package net.rim.ide;

/**
 * Told when the dependencies of a project are changed in a dialog.
 */
interface DependencyChangeListener
{
    void changed();
}
