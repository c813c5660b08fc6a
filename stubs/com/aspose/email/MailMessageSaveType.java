// Stand-in for the mail library com.aspose.email, which no registry here serves: only the members this program calls, the work handed on to javax.mail.
package com.aspose.email;

public final class MailMessageSaveType {

	private static final MailMessageSaveType EML = new MailMessageSaveType();
	private static final MailMessageSaveType EMLX = new MailMessageSaveType();

	private MailMessageSaveType() {
	}

	public static MailMessageSaveType getEmlFormat() {
		return EML;
	}

	public static MailMessageSaveType getEmlxFormat() {
		return EMLX;
	}
}
