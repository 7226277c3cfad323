// A negative test: the uncaught exception is expected.
print("before");
throw new RangeError("out of range");
