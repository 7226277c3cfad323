// Runs without an uncaught exception: ECMATestDesktop prints its output and no FAILED!
var o = { name: "box", size: 3 };
o.size = o.size * 2 + 1;
print(o.name + " " + o.size);
function fact(n) { return n <= 1 ? 1 : n * fact(n - 1); }
print("fact(10)=" + fact(10));
try { null.field; } catch (e) { print("caught " + e.name); }
print([3, 1, 2].sort().join(","));
