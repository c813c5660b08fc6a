/*
 * Drives LogInFrame through its login, remembered-credentials, About and refusal paths, checking
 * the windows and files it leaves. Before each test Alice's account is emptied and given one mail
 * in Archive/2025, and every window is closed afterwards.
 */
import static java.nio.file.attribute.PosixFilePermission.GROUP_READ;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_READ;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LogInTest extends MailTestSupport {

	@Before
	public void mail() throws Exception {
		clear(ALICE, ALICE_PASS);
		put(ALICE, ALICE_PASS, "Archive/2025", 1, "Old news", "04-03-2025");
	}

	@After
	public void close() {
		closeWindows();
	}

	@Test
	public void logInOpensMainFrameWithTheAccountsFolders() throws Exception {
		MainFrame mf = logIn(ALICE, ALICE_PASS);
		JTree tree = all(mf, JTree.class).get(0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tree.getRowCount(); i++)
			rows.add(tree.getPathForRow(i).toString());
		// Rows print as the root, then each slash-separated part, as MainFrame builds them; INBOX
		// stays listed because clear empties it of mail but keeps the folder.
		assertTrue(rows.toString(), rows.contains("[alice@example.com, Archive, 2025]"));
		assertTrue(rows.toString(), rows.contains("[alice@example.com, INBOX]"));
		assertTrue(mf.getTitle().contains("Demo Version"));
	}

	@Test
	public void rememberedCredentialsFillTheNextLogInForTheUserAloneWhileTicked() throws Exception {
		LogInFrame lf = new LogInFrame(false);
		lf.credentialsCB.setSelected(true);
		logIn(lf, lf.logInButton, ALICE, ALICE_PASS);
		// authThread is set once the login starts; joining it waits for the credentials file to be
		// written.
		waitFor("the login", () -> lf.authThread != null);
		lf.authThread.join();
		File saved = new File(HOME, "Library/Application Support/" + lf.dialogTitle + "/user.txt");
		Set<PosixFilePermission> rights = Files.getPosixFilePermissions(saved.toPath());
		// The saved file must not be readable by group or others.
		assertFalse(rights.toString(), rights.contains(GROUP_READ) || rights.contains(OTHERS_READ));
		LogInFrame next = new LogInFrame(false);
		assertEquals(ALICE, all(next, JTextField.class).get(0).getText());
		assertEquals(ALICE_PASS, new String(all(next, JPasswordField.class).get(0).getPassword()));
		// Logging in with the box unticked deletes the file.
		next.credentialsCB.setSelected(false);
		click(next.logInButton);
		waitFor("the second login", () -> next.authThread != null);
		next.authThread.join();
		assertFalse(saved.exists());
		// A single line written straight to the file must leave the user field empty.
		Files.write(saved.toPath(), "YWxpY2VAZXhhbXBsZS5jb20=\n".getBytes());
		assertEquals("", all(new LogInFrame(false), JTextField.class).get(0).getText());
		assertTrue(saved.delete());
	}

	@Test
	public void aboutShowsTheDemoEdition() throws Exception {
		LogInFrame lf = new LogInFrame(false);
		// The third button in the content pane opens the About dialog.
		click(all(lf.getContentPane(), JButton.class).get(2));
		AboutDialog ad = window(AboutDialog.class);
		assertEquals("Demo", ad.version.getText());
		assertTrue(ad.getTitle().contains("Demo Version"));
	}

	@Test
	public void logInRefusesAnEmptyFieldAMalformedAddressAndAWrongPassword() throws Exception {
		LogInFrame lf = new LogInFrame(false);
		// Each refusal is answered in turn, and the button must stay enabled for another try.
		logIn(lf, lf.logInButton, ALICE, "");
		answer("Please fill all the fields");
		logIn(lf, lf.logInButton, "alice.example.com", ALICE_PASS);
		answer("Please enter a valid email address");
		logIn(lf, lf.logInButton, ALICE, "wrong-secret");
		answer("Invalid Credentials");
		assertTrue(lf.logInButton.isEnabled());
	}
}
