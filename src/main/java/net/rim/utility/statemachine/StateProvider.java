/*
 * Lets an object hand out the State it corresponds to.
 */
package net.rim.utility.statemachine;

/**
 * An object that stands for a state of a StateMachine.
 */
public interface StateProvider
{
    State getState();
}
