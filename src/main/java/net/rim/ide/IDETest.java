/*
 * Hooks an in-IDE test implements: receiving the IDE, preparing, running and cleaning up.
 */
package net.rim.ide;

/**
 * A test run inside the IDE (see the -test option): the IDE creates it by name with the test
 * method name, then runs it.
 */
interface IDETest
{
    void setIDE(IDE ide);

    void setUp() throws Exception;

    void runTest() throws Exception;

    void tearDown() throws Exception;
}
