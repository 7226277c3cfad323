/*
 * Holds a page parameter's content string, null by default, and a direct flag, true by default.
 */
package net.rim.web.server.servlets.tags;

public class PageParameter {

	private String content = null;
	private boolean direct = true;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setIsDirect(boolean direct) {
		this.direct = direct;
	}
}
