// Stand-in for the mail library com.aspose.email, which no registry here serves: only the members this program calls, the work handed on to javax.mail.
package com.aspose.email;

public class MailAddress {

	private final String address;

	MailAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
