/*
 * Saves chosen folders of an IMAP mailbox as .eml files under a new local directory, running as a
 * background thread on JavaMail. run creates a free directory named after the user under
 * sv.destination, then connects over imaps and lists all folders. It picks the folders that match
 * the frame's selected entries and recreates each one's path as nested directories. Each message
 * that passes checkDate is written to a file named by getFileName. getFileName reads the shared
 * folderPath and mainFolderPath fields, so run must set them first. Folder and store closures are
 * retried on the same message, and sv.state or, unless paid, a cap of 50 files ends the work
 * early.
 */
import java.awt.CardLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.StoreClosedException;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class EmlFormat extends Thread {

	MainFrame sv;
	int num, per;
	DefaultTableModel tableModel;
	String folderPath;
	String mainFolderPath;
	double startTime, endTime, itemsPerSec;
	DecimalFormat df2 = new DecimalFormat(".##");
	String fileName;
	Store store = null;
	Folder[] folders = null;
	ArrayList<String> selectedPath;
	/**
	 * Set by every logged failure or Abort, except OutOfMemoryError; it picks the wording and icon
	 * of the final dialog.
	 */
	boolean failed;

	public EmlFormat(MainFrame svThis) {

		this.sv = svThis;
		num = 0;
		per = 0;

		tableModel = (DefaultTableModel) sv.StatusTable.getModel();
		tableModel.addRow(new Object[] {});
		tableModel.setValueAt("-", 0, 0);
		tableModel.setValueAt(0, 0, 1);
		tableModel.setValueAt(0, 0, 2);
		sv.pb.setValue(0);
		selectedPath = new ArrayList<String>();

	}

	public void run() {

		// Example: with "user" and "user(1)" already present under the destination, the loop stops
		// at "user(2)", which mkdir then creates.
		File mainFolder = new File(sv.destination + File.separator + sv.lf.user);
		while (mainFolder.exists()) {
			num++;
			mainFolder = new File(sv.destination + File.separator + sv.lf.user + "(" + num + ")");
		}
		mainFolder.mkdir();
		mainFolderPath = mainFolder.getAbsolutePath();
		sv.folderTF.setText(mainFolderPath);

		try {
			Properties props = System.getProperties();
			props.setProperty("mail.store.protocol", "imaps");
			Session session = Session.getInstance(props, null);
			store = session.getStore("imaps");
			store.connect("imap.mail.yahoo.com", sv.lf.user, sv.lf.pass);
			sv.status.setText("Downloading");

			folders = store.getDefaultFolder().list("*");
			sv.stopButton.setEnabled(true);

		} catch (MessagingException ex) {
			sv.lf.logger.warning(ex.getMessage());
			// An empty array lets both folder loops run zero times, so the run goes straight to
			// the closing dialog.
			folders = new Folder[0];
			failed = true;
		}

		for (Folder fold : folders) {
			String tempPath = null;
			for (int i = 0; i < sv.selectedModel.size(); i++) {
				boolean state = false;
				// Same entry format as the tree selection: parts after the first, joined with "/",
				// must equal the folder's full name, and an entry ending in the user name selects
				// every folder.
				String parts[] = sv.selectedModel.get(i).toString().split(",");

				for (int x = 0; x < parts.length; x++) {

					if (fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
						for (int z = 1; z <= x; z++) {
							if (z == 1) {
								tempPath = parts[z].replaceFirst(" ", "");
							} else {
								tempPath = tempPath + "/" + parts[z].replaceFirst(" ", "");

							}
						}
						if (tempPath.equals(fold.getFullName())) {
							state = true;
							break;
						}
					}
				}
				if ((fold.getName().equals(parts[parts.length - 1].replace(" ", "")) || state
						|| parts[parts.length - 1].equals(sv.lf.user))
						&& (fold.getFullName().equals(tempPath) || parts[parts.length - 1].equals(sv.lf.user))) {

					// Characters not allowed in Windows file names are removed. "/" is kept so the
					// path can become nested directories. The same stripping must be applied to
					// folderPath below, or no folder will match.
					selectedPath.add(fold.getFullName().replaceAll("[\\\\:*?\"<>|]", ""));
					break;
				}

			}
		}

		for (int i = 0; i < selectedPath.size(); i++) {
			if ((sv.lf.paid || sv.fileCount < 50) && sv.state) {
				for (int x = 0; x < folders.length; x++) {
					try {
						// folderPath is also read by getFileName and by the file path below, so it
						// must hold this folder's stripped name before any message is written.
						folderPath = folders[x].getFullName().replaceAll("[\\\\:*?\"<>|]", "");

						if (selectedPath.get(i).equals(folderPath)) {

							System.out.println("download this " + folders[x].getName());

							// The IMAP "/" separator becomes the platform separator, so
							// "Inbox/Work" becomes nested directories.
							File fol = new File(
									mainFolderPath + File.separator + selectedPath.get(i).replace('/', File.separatorChar));
							fol.mkdirs();
							try {
								// READ_WRITE is needed so the DELETED flag can be set. One silent
								// retry comes before the Resume/Abort prompt, which repeats until
								// the open succeeds or the user aborts.
								folders[x].open(Folder.READ_WRITE);
							} catch (Exception e) {
								sv.lf.logger.warning(e.getMessage());
								try {
									folders[x].open(Folder.READ_WRITE);
								} catch (Exception e1) {
									sv.lf.logger.warning(e1.getMessage());
									boolean connection = true;
									do {
										final int reslt = JOptionPane.showOptionDialog(null,
												"Connection Failure" + System.lineSeparator()
														+ "Please Esablish Internet Connection",
												sv.dialogTitle, JOptionPane.OK_CANCEL_OPTION,
												JOptionPane.INFORMATION_MESSAGE,
												new ImageIcon(MainFrame.class.getResource("/information.png")),
												new String[] { "Resume", "Abort" },
												0);
										if (reslt <= 0) {
											try {
												folders[x].open(Folder.READ_WRITE);
												connection = false;
											} catch (Exception e2) {
												sv.lf.logger.warning(e2.getMessage());
												connection = true;
											}

										} else {
											sv.state = false;
											failed = true;
											connection = false;
										}
									} while (connection);
								}

							}
							// The array is fetched once per open; after any reconnect it must be
							// fetched again, since the old Message objects belong to the closed
							// folder.
							Message[] messages = folders[x].getMessages();

							tableModel.setValueAt(folders[x].getName(), 0, 0);
							tableModel.setValueAt(0, 0, 1);
							sv.pb.setValue(0);

							per = 0;
							sv.pb.setValue(per);
							File emailFile = null;
							FileOutputStream fop = null;

							for (int z = 0; z < messages.length; z++) {
								try // for folder closed exception
								{
									// The start time is reset for every message, so the speed is
									// the rate of one message: a message taking 0.5 s shows 120
									// Emails/min.
									startTime = System.nanoTime();

									if ((sv.lf.paid || sv.fileCount < 50) && sv.state) {

										if (checkDate(messages[z])) {

											// getFileName returns a name not yet present in this
											// directory, so existing files are never overwritten.
											emailFile = new File(mainFolderPath + File.separator
													+ folderPath.replace('/', File.separatorChar) + File.separator + (getFileName(messages[z])));
											fop = new FileOutputStream(emailFile);
											messages[z].writeTo(fop);
											// The file is written and closed before the DELETED
											// flag is set. The flag only takes effect when the
											// folder is closed with expunge after the loop.
											fop.close();

											if (sv.deleteMail) {
												messages[z].setFlag(Flags.Flag.DELETED, true);
											}

											per = ((z + 1) * 100) / messages.length;
											sv.pb.setValue(per);
											endTime = System.nanoTime();
											itemsPerSec = ((1000000000.0 / (endTime - startTime)) * 60);
											sv.speedLabel.setText(df2.format(itemsPerSec) + " Emails/min");
											sv.fileCount++;
										}

										tableModel.setValueAt(sv.fileCount, 0, 2);
										tableModel.setValueAt(z + 1, 0, 1);

									}

								} catch (FolderClosedException e) {
									sv.lf.logger.warning(e.getMessage());
									try {
										// The partial file of the interrupted message is closed
										// and removed before reconnecting, so the retry can reuse
										// its name.
										fop.close();
										emailFile.delete();
									} catch (Exception e1) {
										sv.lf.logger.warning(e1.getMessage());
									}
									sv.lf.logger.warning(e.getMessage());
									boolean connection = true;
									do {
										final int reslt = JOptionPane.showOptionDialog(null,
												"Connection Failure" + System.lineSeparator()
														+ "Please Esablish Internet Connection",
												sv.dialogTitle, JOptionPane.OK_CANCEL_OPTION,
												JOptionPane.INFORMATION_MESSAGE,
												new ImageIcon(MainFrame.class.getResource("/information.png")),
												new String[] { "Resume", "Abort" },
												0);
										if (reslt <= 0) {
											try {
												// Reachability check: a socket to a public web host
												// on port 80 must connect within 3000 ms; if not,
												// the exception below shows the dialog again.
												Socket sock = new Socket();
												InetSocketAddress add = new InetSocketAddress("www.google.com", 80);
												sock.connect(add, 3000);
												sock.close();
												try {
													folders[x].open(Folder.READ_WRITE);
												} catch (Exception e2) {
													sv.lf.logger.warning(e2.getMessage());
													// If reopening the folder alone fails, the whole
													// store is reconnected and the folder opened again.
													store.close();
													store.connect();
													folders[x].open(Folder.READ_WRITE);
												}
												messages = folders[x].getMessages();
												// Stepping z back makes the loop's z++ retry the
												// message that hit the closed folder.
												z = z - 1;
												connection = false;
											} catch (Exception e5) {
												sv.lf.logger.warning(e5.getMessage());
												connection = true;
											}

										} else {
											sv.state = false;
											failed = true;
											connection = false;
										}
									} while (connection);
								} catch (StoreClosedException e) {
									sv.lf.logger.warning(e.getMessage());
									// Store closure reconnects without asking the user. An
									// exception thrown here reaches the outer catch, which ends
									// this folder and sets failed.
									store.close();
									store.connect();
									folders[x].open(Folder.READ_WRITE);
									messages = folders[x].getMessages();
									z = z - 1;
								} catch (Exception e) {
									// The message is skipped and its partial file removed; the run
									// goes on with the next one.
									sv.lf.logger.warning(e.getMessage());
									failed = true;
									try {
										fop.close();
										emailFile.delete();
									} catch (Exception e1) {
									}
								} catch (OutOfMemoryError e) {
									// Out-of-memory on one message is only logged; failed stays
									// unchanged and the loop moves on to the next message.
									sv.lf.logger.warning(e.getMessage());
								}
							}
							// Closing with expunge set removes the messages flagged DELETED above.
							folders[x].close(true);
						}

					} catch (Exception e) {
						sv.lf.logger.warning(e.getMessage());
						failed = true;
					}
				}

			}
		}

		try {
			// The store is closed once, after all folders are handled.
			store.close();
		} catch (MessagingException e) {
			sv.lf.logger.warning(e.getMessage());
		}

		sv.btnNext.setEnabled(true);
		sv.pb.setValue(100);
		sv.pb.setEnabled(false);
		sv.stopButton.setEnabled(false);
		sv.status.setText("Downloaded");
		sv.fileNameLabel.setText("...");
		sv.speedLabel.setText("...");
		JOptionPane.showMessageDialog(sv,
				"<html><body><p style='width: 200px;'>"
						+ (failed ? "Not all mails could be saved at " : "All files saved successfully at ") + mainFolderPath
						+ "</p></body></html>",
				sv.dialogTitle, JOptionPane.INFORMATION_MESSAGE,
				new ImageIcon(MainFrame.class.getResource(failed ? "/information.png" : "/check.png")));
		sv.lf.logger.info("Total Emails : " + sv.fileCount + System.lineSeparator() + "Location : " + mainFolderPath
				+ System.lineSeparator() + "==============================================");
		CardLayout cardLayout = (CardLayout) sv.cardPanel.getLayout();
		cardLayout.show(sv.cardPanel, "card0");
		sv.init_0();
	}

	/**
	 * Uses the sent date. It returns true when the filter is off or the from list is empty.
	 * Otherwise the date must lie strictly between from.get(i) and to.get(i) for some index i. A
	 * null date throws inside the try and gives false.
	 */
	public boolean checkDate(Message msg) {
		boolean value = true;

		if (sv.dateFilterCB.isSelected()) {
			try {
				Date d = msg.getSentDate();

				for (int i = 0; i < sv.from.size(); i++) {
					if (d.after(sv.from.get(i)) && d.before(sv.to.get(i))) {
						value = true;
						break;
					}
					value = false;
				}
			} catch (Exception e) {
				sv.lf.logger.warning(e.getMessage());
				value = false;
			}
		}
		return value;
	}

	/**
	 * Builds the base name from the subject, or "No Subject" when it is missing or unreadable, and
	 * shows it in the file label. The naming combo's index adds a prefix. The base name is then
	 * cut down and made unique within the current folderPath directory. Only the file name is
	 * returned; the caller rebuilds the full path from the same fields.
	 */
	public String getFileName(Message msg) {
		String subject = null;
		try {
			subject = msg.getSubject();

			if (subject == null)
				subject = "No Subject";
		} catch (Exception ex) {
			subject = "No Subject";

		}
		sv.fileNameLabel.setText(subject);
		switch (sv.namingConventionCB.getSelectedIndex()) {
		case 1:
			try {
				SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
				Date tempDate = msg.getSentDate();
				String strDate = df.format(tempDate);

				// Index 1 prefixes the sent date in day-month-year form inside parentheses; a
				// missing date instead appends "no Date".
				subject = "(" + strDate + ")" + subject;
			} catch (Exception e) {
				subject = subject + "no Date";
			}
			break;

		case 2:
			try {
				Address tempFrom[] = msg.getFrom();
				// Index 2 prefixes the first From address as text; an empty or missing sender
				// throws and appends "no Sender" instead.
				subject = "(" + tempFrom[0] + ")" + subject;
			} catch (Exception e) {
				subject = subject + "no Sender";
			}
			break;

		case 3:
			// Index 3 replaces the subject with a fixed literal, so files in one folder differ
			// only by their "(n)" suffix.
			subject = "Fernhill";
			break;

		case 0:
		default:
			break;
		}
		// The stripped set includes "/", unlike the folder path, because the subject must be a
		// single path segment; the 40-character cut happens after stripping.
		subject = subject.replaceAll("[\\\\/:*?\"<>|]", "");
		if (subject.length() > 40)
			subject = subject.substring(0, 40);
		File emailFile = new File(mainFolderPath + File.separator + folderPath.replace('/', File.separatorChar)
				+ File.separator + subject + ".eml");
		// num is shared with run's directory counter, which is done by now, so it is reset. If
		// "Report.eml" exists, the result is "Report(1).eml".
		num = 0;
		while (emailFile.exists()) {
			num++;
			emailFile = new File(mainFolderPath + File.separator + folderPath.replace('/', File.separatorChar)
					+ File.separator + subject + "(" + num + ")" + ".eml");
		}
		return emailFile.getName();
	}

}
