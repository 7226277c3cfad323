package net.rim.ide;

class FileSource {}
