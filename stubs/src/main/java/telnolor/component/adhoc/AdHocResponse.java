/* Stand-in for the Telnolor server: what a command answers: its elements and the session's status. */
package telnolor.component.adhoc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import telnolor.xml.Element;

public class AdHocResponse {

	private final List<Element> elements = new ArrayList<>();
	private String sessionId;
	private String status = "completed";

	public AdHocResponse(String sessionId) {
		this.sessionId = sessionId;
	}

	public List<Element> getElements() {
		return elements;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getStatus() {
		return status;
	}

	public void startSession() {
		if (sessionId == null) {
			sessionId = UUID.randomUUID().toString();
		}
		status = "executing";
	}

	public void completeSession() {
		status = "completed";
	}

	public void cancelSession() {
		status = "canceled";
	}
}
