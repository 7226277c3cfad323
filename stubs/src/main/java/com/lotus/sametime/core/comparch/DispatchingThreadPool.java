/*
 * Stand-in for DispatchingThreadPool of the Sametime Java toolkit, which no registry serves: only what the IM
 * gateway calls. The toolkit stand-in talks to the community stand-in standin.sametime.Community.
 */
package com.lotus.sametime.core.comparch;

public class DispatchingThreadPool {
}
