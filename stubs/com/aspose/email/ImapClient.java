// Stand-in for the mail library com.aspose.email, which no registry here serves: only the members this program calls, the work handed on to javax.mail.
package com.aspose.email;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.StoreClosedException;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;

import com.sun.mail.imap.IMAPFolder;

/**
 * An IMAP client over TLS. It connects on first use, or when createConnection is called. A lost
 * connection is thrown as OperationCanceledException and a read time-out as TimeoutException.
 */
public class ImapClient {

	private String host;
	private int port;
	private String username;
	private String password;
	private int timeout;
	private Store store;
	private IMAPFolder selected;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The read time-out in milliseconds, taken at the next connection. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Connections are always made over TLS. */
	public void setSecurityOptions(int options) {
	}

	public boolean getUseDefaultCredentials() {
		return false;
	}

	public void createConnection() {
		try {
			if (store != null)
				store.close();
			Properties props = (Properties) System.getProperties().clone();
			if (timeout > 0)
				props.setProperty("mail.imaps.timeout", String.valueOf(timeout));
			store = Session.getInstance(props, null).getStore("imaps");
			selected = null;
			store.connect(host, port, username, password);
		} catch (MessagingException e) {
			throw failure(e);
		}
	}

	private Store store() {
		if (store == null)
			createConnection();
		return store;
	}

	/** Every folder matching the pattern, by its full name, with its message count. */
	public ImapFolderInfoCollection listFolders(String pattern) {
		try {
			ImapFolderInfoCollection folders = new ImapFolderInfoCollection();
			for (Folder folder : store().getDefaultFolder().list(pattern)) {
				boolean holdsMessages = (folder.getType() & Folder.HOLDS_MESSAGES) != 0;
				folders.add(new ImapFolderInfo(folder.getFullName(), holdsMessages ? folder.getMessageCount() : 0));
			}
			return folders;
		} catch (MessagingException e) {
			throw failure(e);
		}
	}

	public boolean existFolder(String name) {
		try {
			return store().getFolder(name).exists();
		} catch (MessagingException e) {
			throw failure(e);
		}
	}

	public void createFolder(String name) {
		try {
			if (!store().getFolder(name).create(Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS))
				throw new IllegalStateException("Folder not created: " + name);
		} catch (MessagingException e) {
			throw failure(e);
		}
	}

	public void selectFolder(String name) {
		try {
			if (selected != null && selected.isOpen())
				selected.close(false);
			selected = (IMAPFolder) store().getFolder(name);
			selected.open(Folder.READ_WRITE);
		} catch (MessagingException e) {
			throw failure(e);
		}
	}

	/** The messages of the selected folder, each by its UID. */
	public ImapMessageInfoCollection listMessages() {
		try {
			Message[] messages = selected.getMessages();
			FetchProfile profile = new FetchProfile();
			profile.add(UIDFolder.FetchProfileItem.UID);
			selected.fetch(messages, profile);
			ImapMessageInfoCollection infos = new ImapMessageInfoCollection();
			for (Message message : messages)
				infos.add(new ImapMessageInfo(String.valueOf(selected.getUID(message))));
			return infos;
		} catch (MessagingException e) {
			throw failure(e);
		}
	}

	public MailMessage fetchMessage(String uniqueId) {
		try {
			return new MailMessage(new MimeMessage((MimeMessage) selected.getMessageByUID(Long.parseLong(uniqueId))));
		} catch (MessagingException e) {
			throw failure(e);
		}
	}

	public void appendMessage(String folder, MailMessage message) {
		try {
			store().getFolder(folder).appendMessages(new Message[] { message.message });
		} catch (MessagingException e) {
			throw failure(e);
		}
	}

	/** Removes the message from the selected folder on the server. */
	public void deleteMessage(String uniqueId) {
		try {
			Message message = selected.getMessageByUID(Long.parseLong(uniqueId));
			message.setFlag(Flags.Flag.DELETED, true);
			selected.expunge(new Message[] { message });
		} catch (MessagingException e) {
			throw failure(e);
		}
	}

	static RuntimeException failure(MessagingException e) {
		for (Throwable cause = e; cause != null; cause = cause.getCause())
			if (cause instanceof SocketTimeoutException)
				return new TimeoutException(e.getMessage(), e);
		if (e instanceof FolderClosedException || e instanceof StoreClosedException || e.getCause() instanceof IOException)
			return new OperationCanceledException(e.getMessage(), e);
		return new IllegalStateException(e.getMessage(), e);
	}
}
