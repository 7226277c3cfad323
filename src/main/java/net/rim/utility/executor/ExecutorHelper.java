package net.rim.utility.executor;

/* package */ class ExecutorHelper {
}
