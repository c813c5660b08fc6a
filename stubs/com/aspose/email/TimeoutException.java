// Stand-in for the mail library com.aspose.email, which no registry here serves: only the members this program calls, the work handed on to javax.mail.
package com.aspose.email;

/** Thrown when the server does not answer within the client's time-out. */
public class TimeoutException extends RuntimeException {

	public TimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
