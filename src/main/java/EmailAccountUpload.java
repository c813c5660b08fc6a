/*
 * Copies chosen folders from one IMAP mailbox into a new folder on the account held by the main
 * frame's client, running as a background thread. run first picks a free target folder name. It
 * then lists every source folder and matches each against the entries in the frame's selected
 * list. For each chosen folder it appends every message that passes checkDate under the same path
 * inside the target folder. Progress goes to row 0 of the status table and to the progress bar.
 * The shared sv.state flag and, unless paid, a cap of 50 messages stop the loops, and any logged
 * failure sets failed, which picks the closing message.
 */
import com.aspose.email.ImapClient;
import com.aspose.email.ImapFolderInfo;
import com.aspose.email.ImapFolderInfoCollection;
import com.aspose.email.ImapMessageInfoCollection;
import com.aspose.email.MailMessage;
import com.aspose.email.OperationCanceledException;
import com.aspose.email.TimeoutException;

import java.awt.CardLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Folder;
import javax.mail.Store;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class EmailAccountUpload extends Thread {

	MainFrame sv;
	int num, per;
	DefaultTableModel tableModel;
	String folderPath;
	String userfolder;
	double startTime, endTime, itemsPerSec;
	DecimalFormat df2 = new DecimalFormat(".##");
	String fileName;
	Store store = null;
	Folder[] folders = null;
	ArrayList<String> selectedPath;
	ImapClient userClient;
	/**
	 * Set on every logged failure or Abort; it chooses both the text and the icon of the final
	 * dialog.
	 */
	boolean failed;

	public EmailAccountUpload(MainFrame svThis) {

		this.sv = svThis;
		num = 0;
		per = 0;

		tableModel = (DefaultTableModel) sv.StatusTable.getModel();
		// Row 0 is the only row written: column 0 holds the current folder name, column 1 the
		// messages handled in that folder, column 2 the running total.
		tableModel.addRow(new Object[] {});
		tableModel.setValueAt("-", 0, 0);
		tableModel.setValueAt(0, 0, 1);
		tableModel.setValueAt(0, 0, 2);

		sv.pb.setValue(0);

		selectedPath = new ArrayList<String>();
		userClient = new ImapClient();
	}

	public void run() {

		userfolder = sv.lf.user;

		// If "user" and "user(1)" already exist, num ends at 2 and the target becomes "user(2)".
		while (sv.client.existFolder(userfolder)) {
			num++;
			userfolder = sv.lf.user + "(" + num + ")";
		}
		try {
			sv.client.createFolder(userfolder);
			sv.folderTF.setText(sv.client.getUsername() + "/" + userfolder);
		} catch (Exception e) {
			// Clearing sv.state makes the copy loops below skip every folder, though the source is
			// still listed.
			sv.state = false;
			failed = true;
			sv.lf.logger.warning(e.getMessage());
		}

		try {
			userClient.setHost("imap.mail.yahoo.com");
			userClient.setPort(993);
			userClient.setUsername(sv.lf.user);
			userClient.setPassword(sv.lf.pass);
			userClient.setSecurityOptions(256);
			userClient.getUseDefaultCredentials();
			// The "*" pattern lists folders at every depth, with full names joined by "/".
			ImapFolderInfoCollection folderInfoColl = userClient.listFolders("*");
			tableModel.setValueAt("-", 0, 0);
			tableModel.setValueAt(0, 0, 1);
			tableModel.setValueAt(0, 0, 2);
			sv.status.setText("Uploading");
			sv.stopButton.setEnabled(true);

			for (ImapFolderInfo folderInfo : folderInfoColl) {

				String folderName = folderInfo.getName().substring(folderInfo.getName().lastIndexOf("/") + 1,
						folderInfo.getName().length());
				String tempPath = null;

				for (int i = 0; i < sv.selectedModel.size(); i++) {
					boolean state = false;
					// A selected entry is a comma-separated tree path whose first element is
					// skipped, so parts 1..x joined with "/" rebuild a full folder name: "user,
					// Inbox, Work" gives "Inbox/Work" at x = 2; replaceFirst drops the space after
					// each comma.
					String parts[] = sv.selectedModel.get(i).toString().split(",");

					for (int x = 0; x < parts.length; x++) {

						if (folderName.equals(parts[x].replaceFirst(" ", ""))) {
							for (int z = 1; z <= x; z++) {
								if (z == 1) {
									tempPath = parts[z].replaceFirst(" ", "");
								} else {
									tempPath = tempPath + "/" + parts[z].replaceFirst(" ", "");
								}
							}
							if (tempPath.equals(folderInfo.getName())) {
								state = true;
								break;
							}

						}
					}
					// A folder is chosen when its rebuilt path equals its full name, or when the
					// entry's last part is the user name, which selects every folder; break keeps
					// each folder from being added twice.
					if ((folderName.equals(parts[parts.length - 1].replace(" ", "")) || state
							|| parts[parts.length - 1].equals(sv.lf.user))
							&& (folderInfo.getName().equals(tempPath) || parts[parts.length - 1].equals(sv.lf.user))) {
						selectedPath.add(folderInfo.getName());
						break;
					}

				}
			}

			// Each selected path is looked up again in the full listing to get its index for
			// selectFolder and for the retry logic.
			for (int x = 0; x < selectedPath.size(); x++) {
				if ((sv.lf.paid || sv.fileCount < 50) && sv.state) {
					for (int i = 0; i < folderInfoColl.size(); i++) {
						String folderName = null;
						if (folderInfoColl.get_Item(i).getName().contains("/")) {
							folderName = folderInfoColl.get_Item(i).getName().substring(
									folderInfoColl.get_Item(i).getName().lastIndexOf("/") + 1,
									folderInfoColl.get_Item(i).getName().length());
						} else {
							folderName = folderInfoColl.get_Item(i).getName();
						}

						folderPath = folderInfoColl.get_Item(i).getName();

						if (selectedPath.get(x).equals(folderPath)) {

							try {
								tableModel.setValueAt(folderName, 0, 0);
								tableModel.setValueAt(0, 0, 1);

								ImapMessageInfoCollection coll = null;

								userClient.selectFolder(folderInfoColl.get_Item(i).getName());
								coll = userClient.listMessages();

								// The source path is mirrored under the target, e.g.
								// "user(2)/Inbox/Work".
								sv.client.createFolder(userfolder + "/" + folderPath);

								per = 0;
								sv.pb.setValue(per);
								startTime = System.nanoTime();

								for (int z = 0; z < coll.size(); z++) {

									try {

										if ((sv.lf.paid || sv.fileCount < 50) && sv.state) {

											MailMessage eml = userClient.fetchMessage(coll.get_Item(z).getUniqueId());

											if (checkDate(eml)) {
												sv.client.appendMessage(userfolder + "/" + folderPath, eml);
												// Percent of the folder done, in integer math:
												// message index 4 of 20 gives 25.
												per = ((z + 1) * 100) / coll.size();

												// The source message is deleted only after its
												// append has returned.
												if (sv.deleteMail) {
													userClient.deleteMessage(coll.get_Item(z).getUniqueId());
												}

												sv.pb.setValue(per);
												endTime = System.nanoTime();
												// (z + 1) mails over the time since the start of
												// the folder: 10 mails in 2 s give 300.
												itemsPerSec = ((z + 1) * 1000000000.0 / (endTime - startTime)) * 60;
												sv.speedLabel.setText(df2.format(itemsPerSec) + " Emails/min");
												sv.fileCount++;

											}

											// Both counters are refreshed even when checkDate
											// rejects a message, so column 1 still advances.
											tableModel.setValueAt(sv.fileCount, 0, 2);
											tableModel.setValueAt(z + 1, 0, 1);

										}

									} catch (OperationCanceledException e1) {
										sv.lf.logger.warning(e1.getMessage());
										boolean connection = true;
										do {
											final int reslt = JOptionPane.showOptionDialog(null,
													"Connection Failure" + System.lineSeparator()
															+ "Please Esablish Internet Connection",
													sv.dialogTitle, JOptionPane.OK_CANCEL_OPTION,
													JOptionPane.INFORMATION_MESSAGE,
													null, new String[] { "Resume", "Abort" },
													0);
											// Resume is option 0 and closing the dialog returns
											// -1, so both retry; only Abort stops the run.
											if (reslt <= 0) {
												try {
													userClient.createConnection();
													sv.client.createConnection();
													userClient.selectFolder(folderInfoColl.get_Item(i).getName());

													coll.clear();
													coll = userClient.listMessages();
													// After reconnecting and listing again, stepping z
													// back makes the loop's z++ retry the same message.
													z = z - 1;
													connection = false;
												} catch (Exception e2) {
													sv.lf.logger.warning(e2.getMessage());
												}
											} else {
												connection = false;
												sv.state = false;
												failed = true;
											}

										} while (connection);
									} catch (TimeoutException e2) {
										sv.lf.logger.warning(e2.getMessage());
										sv.lf.logger.warning(e2.getMessage());
										// The timeout is raised to Integer.MAX_VALUE and the same
										// message is fetched again.
										userClient.setTimeout(Integer.MAX_VALUE);
										z = z - 1;
									} catch (Exception e3) {
										sv.lf.logger.warning(e3.getMessage());
										failed = true;
									}
								}
							} catch (OperationCanceledException e1) {
								sv.lf.logger.warning(e1.getMessage());
								boolean connection = true;
								do {
									final int reslt = JOptionPane.showOptionDialog(null,
											"Connection Failure" + System.lineSeparator()
													+ "Please Esablish Internet Connection",
											sv.dialogTitle, JOptionPane.OK_CANCEL_OPTION,
											JOptionPane.INFORMATION_MESSAGE, null,
											new String[] { "Resume", "Abort" },
											0);
									if (reslt <= 0) {
										try {
											userClient.createConnection();
											sv.client.createConnection();
											// Stepping i back makes the outer loop select and copy
											// this folder again from its first message.
											i = i - 1;
											connection = false;
										} catch (Exception e) {
											sv.lf.logger.warning(e.getMessage());
										}

									} else {
										connection = false;
										sv.state = false;
										failed = true;
									}
								} while (connection);
							} catch (Exception e2) {
								sv.lf.logger.warning(e2.getMessage());
								failed = true;
							}

						}
					}

				}
			}
		} catch (Exception e) {
			sv.lf.logger.warning(e.getMessage());
			failed = true;
		}

		// The closing UI reset and dialog run whether the copy finished, failed or was aborted.
		sv.btnNext.setEnabled(true);
		sv.pb.setValue(100);
		sv.pb.setEnabled(false);
		sv.stopButton.setEnabled(false);
		sv.status.setText("Uploaded");
		sv.fileNameLabel.setText("...");
		sv.speedLabel.setText("...");
		JOptionPane.showMessageDialog(sv, "<html><body><p style='width: 200px;'>"
				+ (failed ? "Not all mails could be copied." : "All files saved successfully.")
				+ "Please login to your account(" + sv.client.getUsername() + ")"
				+ " and check for converted folder " + userfolder + "</p></body></html>", sv.dialogTitle,
				JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame.class.getResource(failed ? "/information.png" : "/check.png")));
		sv.lf.logger.info("Total Emails : " + sv.fileCount + System.lineSeparator() + "Location : " + userfolder
				+ System.lineSeparator() + "==============================================");
		CardLayout cardLayout = (CardLayout) sv.cardPanel.getLayout();
		cardLayout.show(sv.cardPanel, "card0");
		sv.init_0();
	}

	/**
	 * Shows the subject in the file label, with "No Subject" for an empty one. It returns true
	 * when the date filter is off or the from list is empty. Otherwise the message date must lie
	 * strictly between from.get(i) and to.get(i) for some index i. A missing date or any exception
	 * gives false.
	 */
	public boolean checkDate(MailMessage msg) {
		boolean value = true;
		String subject = msg.getSubject();

		if (subject.isEmpty())
			subject = "No Subject";
		sv.fileNameLabel.setText(subject);

		if (sv.dateFilterCB.isSelected()) {

			try {
				Date d = msg.getDate();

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

}
