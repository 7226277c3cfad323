package net.rim.ide;

class ES_IDE extends net.rim.ecmascript.runtime.ESObject {}
