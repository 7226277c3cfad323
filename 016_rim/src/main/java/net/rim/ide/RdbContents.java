package net.rim.ide;

class RdbContents extends WindowContents {}
