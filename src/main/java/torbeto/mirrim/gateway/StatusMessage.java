/*
 * Public code and text pair whose constructor turns a null text into an empty string.
 */
package torbeto.mirrim.gateway;

public class StatusMessage {
	public int code;
	public String text;

	public StatusMessage(int code, String text) {
		this.code = code;

		// Only construction is covered; the public field can be set to null later.
		if (text == null) {
			this.text = "";
		} else {
			this.text = text;
		}
	}
}
