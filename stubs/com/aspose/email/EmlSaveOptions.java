// Stand-in for the mail library com.aspose.email, which no registry here serves: only the members this program calls, the work handed on to javax.mail.
package com.aspose.email;

public class EmlSaveOptions {

	final MailMessageSaveType saveType;

	public EmlSaveOptions(MailMessageSaveType saveType) {
		this.saveType = saveType;
	}
}
