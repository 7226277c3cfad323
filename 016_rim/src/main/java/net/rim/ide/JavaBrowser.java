package net.rim.ide;

class JavaBrowser {}
