// Stand-in for the mail library com.aspose.email, which no registry here serves: only the members this program calls, the work handed on to javax.mail.
package com.aspose.email;

public class ImapMessageInfo {

	private final String uniqueId;

	ImapMessageInfo(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/** The message's UID in the selected folder. */
	public String getUniqueId() {
		return uniqueId;
	}
}
