package net.rim.ide;

interface VMConst {}
