package net.rim.ide;

abstract class ObjectEnumerator {}
