package net.rim.ide;

class AvailableOption {}
