/*
 * Runs the account-copy options end to end through MainFrame over IMAP, copying into Bob's account
 * unless another target is named. Before each test Bob is cleared and Alice logs in with two INBOX
 * mails and one in Archive/2025, and all windows are closed afterwards.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CopyToAccountTest extends MailTestSupport {

	MainFrame mf;

	@Before
	public void logIn() throws Exception {
		clear(BOB, BOB_PASS);
		mf = logInWithMail();
	}

	@After
	public void close() {
		closeWindows();
	}

	@Test
	public void copiesTheChosenFoldersUnderAFolderNamedAfterTheSource() throws Exception {
		// These 10 plus the two from logInWithMail make 12; the source check then shows copying
		// leaves Alice's INBOX intact.
		put(ALICE, ALICE_PASS, "INBOX", 10, "Report", "02-12-2025");
		choose(mf, "INBOX", "Archive/2025");
		List<Double> speeds = speeds(mf);
		save(mf, 2, new File(""));
		assertEquals(12, count(BOB, BOB_PASS, ALICE + "/INBOX"));
		assertEquals(1, count(BOB, BOB_PASS, ALICE + "/Archive/2025"));
		assertEquals(12, count(ALICE, ALICE_PASS, "INBOX"));
		assertSpeedCountsTheMailsDone(speeds);
	}

	@Test
	public void theSourceAccountIsRefusedAndClosingGoesBack() throws Exception {
		choose(mf, "INBOX");
		// Naming the source account itself as the target is refused.
		AuthenticationFrame af = start(mf, 4, new File(""), ALICE, ALICE_PASS);
		answer("Please enter a valid email address");
		SwingUtilities.invokeAndWait(af::dispose);
		waitFor("card0", mf.btnNext::isEnabled);
		assertEquals(-1, count(BOB, BOB_PASS, ALICE));
	}

	@Test
	public void mailsAFullAccountRefusesAreNotReportedAsCopied() throws Exception {
		clear(CAROL, CAROL_PASS);
		put(ALICE, ALICE_PASS, "INBOX", 10, "Report", "02-12-2025");
		choose(mf, "INBOX");
		start(mf, 4, new File(""), CAROL, CAROL_PASS);
		answer("Not all mails could be copied");
		// Carol's account holds 5 mails, so 5 of the 12 land, and the run ends with the partial
		// message.
		assertEquals(5, count(CAROL, CAROL_PASS, ALICE + "/INBOX"));
	}

	@Test
	public void theDemoCopiesFiftyMails() throws Exception {
		// 53 plus the 2 from logInWithMail make 55; option 3 copies 50 of them.
		put(ALICE, ALICE_PASS, "INBOX", 53, "Report", "02-12-2025");
		choose(mf, "INBOX");
		save(mf, 3, new File(""));
		assertEquals(50, count(BOB, BOB_PASS, ALICE + "/INBOX"));
	}
}
