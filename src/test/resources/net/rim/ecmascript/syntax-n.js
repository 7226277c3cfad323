// A negative test: the compile error is expected.
var x = ;
