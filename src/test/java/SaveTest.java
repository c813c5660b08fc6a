/*
 * Drives the main window end to end against an IMAP server: each test logs in as one user, chooses
 * folders, runs an option index into a temporary root and checks the files written under a
 * directory named after the user, and sometimes the server's own counts. By these assertions,
 * options 0 and 1 write .eml and .emlx files. A repeated run into the same root writes to the user
 * name with "(n)" appended, and a repeated mail name gets "(n)" before its extension. Tests that
 * interrupt a run start it without waiting for the end and then answer its dialogs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveTest extends MailTestSupport {

	/**
	 * A fresh folder for each test, removed after it, so every run starts from an empty
	 * destination.
	 */
	@Rule
	public TemporaryFolder out = new TemporaryFolder();
	MainFrame mf;

	@Before
	public void logIn() throws Exception {
		mf = logInWithMail();
	}

	@After
	public void close() {
		closeWindows();
	}

	/** The sorted file names in the folder's directory of the run's directory, null where none. */
	String[] files(String run, String folder) {
		// File.list returns null for a missing directory, which lets a test assert that a folder
		// was never saved.
		String[] names = new File(out.getRoot(), run + "/" + folder).list();
		// Sorting makes the array comparisons independent of listing order; "Invoice 34(1).eml"
		// sorts before "Invoice 34.eml" because '(' comes before '.'.
		if (names != null)
			Arrays.sort(names);
		return names;
	}

	/** Puts count more mails into the INBOX, starts the option on it and waits for its first file. */
	void startOnTheInbox(int option, int count) throws Exception {
		put(ALICE, ALICE_PASS, "INBOX", count, "Report", "02-12-2025");
		choose(mf, "INBOX");
		start(mf, option, out.getRoot());
		// Waiting only for the first file means the caller's next step reaches a run still in
		// progress.
		waitFor("a first file", () -> mf.fileCount > 0);
	}

	@Test
	public void savesTheChosenFoldersAsEmlFiles() throws Exception {
		choose(mf, "INBOX", "Archive/2025");
		save(mf, 0, out.getRoot());
		// The "/" of a subject such as "Invoice 3/4" does not appear in the file name.
		assertArrayEquals(new String[] { "Invoice 34(1).eml", "Invoice 34.eml" }, files(ALICE, "INBOX"));
		assertArrayEquals(new String[] { "Old news.eml" }, files(ALICE, "Archive/2025"));
		String eml = new String(Files.readAllBytes(new File(out.getRoot(), ALICE + "/Archive/2025/Old news.eml").toPath()));
		assertTrue(eml.contains("Subject: Old news"));
		save(mf, 0, out.getRoot());
		// The second run into the same root goes to ALICE(1).
		assertEquals(2, files(ALICE + "(1)", "INBOX").length);
	}

	@Test
	public void savesANestedFolderAloneAsEmlxFiles() throws Exception {
		put(ALICE, ALICE_PASS, "Archive/2025", 10, "Invoice 3/4", "05-03-2025");
		choose(mf, "Archive/2025");
		List<Double> speeds = speeds(mf);
		save(mf, 1, out.getRoot());
		List<String> saved = Arrays.asList(files(ALICE, "Archive/2025"));
		// The 10 new mails plus "Old news" make 11; the nine repeats take (1) to (9).
		assertEquals(11, saved.size());
		assertTrue(saved.containsAll(Arrays.asList("Invoice 34.emlx", "Invoice 34(9).emlx", "Old news.emlx")));
		assertSpeedCountsTheMailsDone(speeds);
		assertEquals(null, files(ALICE, "INBOX"));
		byte[] emlx = Files.readAllBytes(new File(out.getRoot(), ALICE + "/Archive/2025/Old news.emlx").toPath());
		String text = new String(emlx, StandardCharsets.US_ASCII);
		// The first line holds the message's byte count, so skipping the newline and that many
		// bytes lands exactly on the plist trailer.
		int count = Integer.parseInt(text.substring(0, text.indexOf('\n')));
		String trailer = text.substring(text.indexOf('\n') + 1 + count);
		assertTrue(text.contains("Subject: Old news"));
		assertTrue(trailer, trailer.startsWith("<?xml") && trailer.trim().endsWith("</plist>"));
		mf = logIn(ALICE, ALICE_PASS);
		choose(mf, "Archive/2025");
		save(mf, 1, out.getRoot());
		assertEquals(11, files(ALICE + "(1)", "Archive/2025").length);
	}

	@Test
	public void choosingTheRootSavesEveryFolder() throws Exception {
		choose(mf, "");
		save(mf, 0, out.getRoot());
		assertEquals(2, files(ALICE, "INBOX").length);
		assertEquals(1, files(ALICE, "Archive/2025").length);
		assertTrue(new File(out.getRoot(), ALICE + "/Archive").isDirectory());
	}

	@Test
	public void dateFilterKeepsOnlyMailsInsideTheRange() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
		mf.dateFilterCB.setSelected(true);
		List<JSpinner> range = all(mf, JSpinner.class);
		range.get(0).setValue(day.parse("01-01-2025"));
		range.get(1).setValue(day.parse("30-06-2025"));
		choose(mf, "");
		save(mf, 0, out.getRoot());
		// The INBOX directory is still created, just empty, when none of its mails fall between 1
		// January and 30 June 2025.
		assertEquals(0, files(ALICE, "INBOX").length);
		assertEquals(1, files(ALICE, "Archive/2025").length);
	}

	@Test
	public void eachNamingModeGivesItsFileNameWithANumberForARepeat() throws Exception {
		String[][] expected = { { "Invoice 34(1).eml", "Invoice 34.eml" },
				{ "(01-12-2025)Invoice 34(1).eml", "(01-12-2025)Invoice 34.eml" },
				{ "(Bob bob@example.com)Invoice 34(1).eml", "(Bob bob@example.com)Invoice 34.eml" },
				{ "Fernhill(1).eml", "Fernhill.eml" } };
		choose(mf, "INBOX");
		for (int mode = 0; mode < expected.length; mode++) {
			mf.namingConventionCB.setSelectedIndex(mode);
			save(mf, 0, out.getRoot());
			// Every run after the first goes into the same root, so mode n lands in ALICE(n).
			assertArrayEquals(expected[mode], files(mode == 0 ? ALICE : ALICE + "(" + mode + ")", "INBOX"));
		}
	}

	@Test
	public void deleteAfterSavingRemovesTheSavedMailsFromTheServer() throws Exception {
		all(mf, JCheckBox.class).get(1).setSelected(true);
		choose(mf, "INBOX");
		save(mf, 0, out.getRoot());
		assertEquals(2, files(ALICE, "INBOX").length);
		assertEquals(0, count(ALICE, ALICE_PASS, "INBOX"));
		assertEquals(1, count(ALICE, ALICE_PASS, "Archive/2025"));
	}

	@Test
	public void theDemoSavesFiftyMails() throws Exception {
		put(ALICE, ALICE_PASS, "INBOX", 53, "Report", "02-12-2025");
		choose(mf, "INBOX");
		save(mf, 0, out.getRoot());
		// The 53 new mails and the 2 already there make 55, yet only 50 are written while lf.paid
		// is unset.
		assertEquals(50, files(ALICE, "INBOX").length);
	}

	@Test
	public void stopEndsARunEarly() throws Exception {
		mf.lf.paid = true;
		// With the 2 mails already there, 498 more make 500, so fewer than 500 files shows that
		// the stop took effect.
		startOnTheInbox(0, 498);
		click(mf.stopButton);
		answer("All files saved successfully");
		assertTrue(files(ALICE, "INBOX").length < 500);
	}

	@Test
	public void aFailedLogInOfTheSaverIsNotReportedAsSuccess() throws Exception {
		mf.lf.pass = "wrong-secret";
		choose(mf, "INBOX");
		save(mf, 0, out.getRoot(), "Not all mails could be saved");
		save(mf, 2, out.getRoot(), "Not all mails could be copied");
		save(mf, 1, out.getRoot(), "Not all mails could be saved");
		assertEquals(0, files(ALICE, "").length);
	}

	@Test
	public void aMailRemovedDuringTheRunIsReportedAndTheRestSaved() throws Exception {
		mf.lf.paid = true;
		startOnTheInbox(0, 300);
		// The INBOX holds 302 mails, and 301 files means exactly one was not saved.
		remove(ALICE, ALICE_PASS, "INBOX", 250);
		answer("Not all mails could be saved");
		assertEquals(301, files(ALICE, "INBOX").length);
	}

	@Test
	public void abortAfterALostConnectionEndsTheEmlxRun() throws Exception {
		startOnTheInbox(1, 498);
		// doveadm kick ends the user's IMAP sessions, so the running save loses its connection.
		new ProcessBuilder("doveadm", "-c", new File("stubs/dovecot.conf").getAbsolutePath(), "kick", ALICE).start().waitFor();
		answer("Connection Failure", "Abort");
		answer("Not all mails could be saved");
		waitFor("the run's end", () -> !mf.isDisplayable());
		assertTrue(files(ALICE, "INBOX").length < 500);
	}

	@Test
	public void nextStartsNothingWithoutFoldersOrADestination() throws Exception {
		click(mf.btnNext);
		answer("Please select the folders to save");
		choose(mf, "INBOX");
		click(mf.btnNext);
		answer("Please choose a destination");
		// Next stays enabled and no user directory is created.
		assertTrue(mf.btnNext.isEnabled());
		assertFalse(new File(out.getRoot(), ALICE).exists());
	}
}
