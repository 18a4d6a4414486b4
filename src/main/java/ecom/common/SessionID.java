package ecom.common;

import java.io.Serializable;

/**
 * The X-card payment session id; the screens copy it into the session and payment services' own
 * SessionID types.
 */
public class SessionID implements Serializable {
	private String id;

	public SessionID() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
