/*
 * Checked exception whose no-argument form leaves the message null.
 */
package torbeto.mirrim.gateway;

public class ValidationException2 extends Exception {
	public ValidationException2() {}

	public ValidationException2(String m) {
		super(m);
	}
}
