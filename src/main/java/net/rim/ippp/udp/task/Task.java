package net.rim.ippp.udp.task;

/**
 * Base type of the tasks a message is dispatched on; the message picks its
 * action from the concrete task type.
 */
public class Task
{
}
