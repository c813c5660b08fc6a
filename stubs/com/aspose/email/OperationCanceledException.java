// Stand-in for the mail library com.aspose.email, which no registry here serves: only the members this program calls, the work handed on to javax.mail.
package com.aspose.email;

/** Thrown when the connection to the server is lost. */
public class OperationCanceledException extends RuntimeException {

	public OperationCanceledException(String message, Throwable cause) {
		super(message, cause);
	}
}
