// Stand-in for the mail library com.aspose.email, which no registry here serves: only the members this program calls, the work handed on to javax.mail.
package com.aspose.email;

public class ImapFolderInfo {

	private final String name;
	private final int totalMessageCount;

	ImapFolderInfo(String name, int totalMessageCount) {
		this.name = name;
		this.totalMessageCount = totalMessageCount;
	}

	/** The folder's full name, "/" between levels. */
	public String getName() {
		return name;
	}

	public int getTotalMessageCount() {
		return totalMessageCount;
	}
}
