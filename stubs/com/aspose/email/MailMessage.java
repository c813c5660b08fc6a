// Stand-in for the mail library com.aspose.email, which no registry here serves: only the members this program calls, the work handed on to javax.mail.
package com.aspose.email;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** A message fetched from the server, held whole in memory. */
public class MailMessage {

	private static final String EMLX_TRAILER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\">\n<dict>\n\t<key>flags</key>\n\t<integer>0</integer>\n</dict>\n</plist>\n";

	final MimeMessage message;

	MailMessage(MimeMessage message) {
		this.message = message;
	}

	/** The subject, or "" when the message has none. */
	public String getSubject() {
		try {
			String subject = message.getSubject();
			return subject == null ? "" : subject;
		} catch (MessagingException e) {
			throw ImapClient.failure(e);
		}
	}

	/** The sent date. */
	public Date getDate() {
		try {
			return message.getSentDate();
		} catch (MessagingException e) {
			throw ImapClient.failure(e);
		}
	}

	/** The first sender. */
	public MailAddress getFrom() {
		try {
			return new MailAddress(((InternetAddress) message.getFrom()[0]).getAddress());
		} catch (MessagingException e) {
			throw ImapClient.failure(e);
		}
	}

	/**
	 * Writes the message's RFC 822 bytes; for the EMLX type in Apple Mail's layout: a line with the
	 * byte count, the message, then the property list trailer.
	 */
	public void save(String path, EmlSaveOptions options) {
		try (OutputStream out = new FileOutputStream(path)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			message.writeTo(bytes);
			boolean emlx = options.saveType == MailMessageSaveType.getEmlxFormat();
			if (emlx)
				out.write((bytes.size() + "\n").getBytes(StandardCharsets.US_ASCII));
			bytes.writeTo(out);
			if (emlx)
				out.write(EMLX_TRAILER.getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (MessagingException e) {
			throw ImapClient.failure(e);
		}
	}
}
