package net.rim.ide;

abstract class NewDialog {}
