package net.rim.ide;

class AskDialog {}
