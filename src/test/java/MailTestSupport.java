import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** Puts mail into the stand-in's accounts over IMAP, and drives the program's windows. */
class MailTestSupport {

	static final String ALICE = "alice@example.com", ALICE_PASS = "alice-secret";
	static final String BOB = "bob@example.com", BOB_PASS = "bob-secret";
	/** Carol's account is full at 5 mails. */
	static final String CAROL = "carol@example.org", CAROL_PASS = "carol-secret";
	static final File HOME = temp();

	static File temp() {
		try {
			File dir = Files.createTempDirectory("backup").toFile();
			new File(dir, "Documents").mkdirs();
			System.setProperty("user.home", dir.getPath());
			return dir;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Store store(String user, String pass) throws Exception {
		Store store = Session.getInstance(System.getProperties()).getStore("imaps");
		store.connect("imap.mail.yahoo.com", user, pass);
		return store;
	}

	/** Empties the account: the INBOX's mail and every other folder. */
	static void clear(String user, String pass) throws Exception {
		Store store = store(user, pass);
		for (Folder folder : store.getDefaultFolder().list("*")) {
			if (folder.getFullName().equals("INBOX")) {
				folder.open(Folder.READ_WRITE);
				folder.setFlags(folder.getMessages(), new Flags(Flags.Flag.DELETED), true);
				folder.close(true);
			} else if (folder.exists()) {
				folder.delete(true);
			}
		}
		store.close();
	}

	/** Appends count mails from Bob, sent on date (dd-MM-yyyy), making the folder and its parents. */
	static void put(String user, String pass, String folder, int count, String subject, String date) throws Exception {
		Store store = store(user, pass);
		String path = "";
		for (String part : folder.split("/")) {
			path = path.isEmpty() ? part : path + "/" + part;
			if (!store.getFolder(path).exists())
				store.getFolder(path).create(Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS);
		}
		Message[] mails = new Message[count];
		for (int i = 0; i < count; i++) {
			MimeMessage mail = new MimeMessage((Session) null);
			mail.setFrom(new InternetAddress("Bob <bob@example.com>"));
			mail.setSubject(subject);
			mail.setSentDate(new SimpleDateFormat("dd-MM-yyyy").parse(date));
			mail.setText("mail " + i);
			mails[i] = mail;
		}
		store.getFolder(folder).appendMessages(mails);
		store.close();
	}

	/** Removes the folder's mail number n (from 1) as another mail program would. */
	static void remove(String user, String pass, String folder, int n) throws Exception {
		Store store = store(user, pass);
		Folder f = store.getFolder(folder);
		f.open(Folder.READ_WRITE);
		f.getMessage(n).setFlag(Flags.Flag.DELETED, true);
		f.close(true);
		store.close();
	}

	/** The number of mails in the folder, or -1 where there is no such folder. */
	static int count(String user, String pass, String folder) throws Exception {
		Store store = store(user, pass);
		Folder f = store.getFolder(folder);
		int count = f.exists() ? f.getMessageCount() : -1;
		store.close();
		return count;
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited in vain for " + what);
	}

	/** The components of exactly this class below root, in the order they were added. */
	static <T> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (root.getClass() == type)
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	static <T extends Window> T window(Class<T> type) throws InterruptedException {
		List<T> shown = new ArrayList<T>();
		waitFor(type.getName(), () -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					shown.add(type.cast(w));
			return !shown.isEmpty();
		});
		return shown.get(0);
	}

	/** Waits for a message box whose text holds words, and answers it with value. */
	static void answer(String words, Object value) throws Exception {
		List<JOptionPane> panes = new ArrayList<JOptionPane>();
		waitFor("a message with \"" + words + "\"", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (JOptionPane pane : all(w, JOptionPane.class))
						if (String.valueOf(pane.getMessage()).contains(words))
							panes.add(pane);
			return !panes.isEmpty();
		});
		// A dialog shown from a worker thread that is answered before it enters its modal loop never
		// returns: give it the time a user would take.
		Thread.sleep(150);
		SwingUtilities.invokeAndWait(() -> panes.get(0).setValue(value));
	}

	static void answer(String words) throws Exception {
		answer(words, JOptionPane.OK_OPTION);
	}

	/** Clicks as a user does, without waiting for what the click opens. */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Fills the first text and password fields under window, and clicks button. */
	static void logIn(Window window, AbstractButton button, String user, String pass) {
		all(window, JTextField.class).get(0).setText(user);
		all(window, JPasswordField.class).get(0).setText(pass);
		click(button);
	}

	/** Logs in through a new LogInFrame, as the program starts: the demo edition. */
	static MainFrame logIn(String user, String pass) throws Exception {
		LogInFrame lf = new LogInFrame(false);
		logIn(lf, lf.logInButton, user, pass);
		return window(MainFrame.class);
	}

	/** Logs in as Alice, with two mails in her INBOX and one in Archive/2025. */
	static MainFrame logInWithMail() throws Exception {
		clear(ALICE, ALICE_PASS);
		put(ALICE, ALICE_PASS, "INBOX", 2, "Invoice 3/4", "01-12-2025");
		put(ALICE, ALICE_PASS, "Archive/2025", 1, "Old news", "04-03-2025");
		return logIn(ALICE, ALICE_PASS);
	}

	/** Chooses the folders ("" for the root) in MainFrame's tree. */
	static void choose(MainFrame mf, String... folders) {
		JTree tree = all(mf, JTree.class).get(0);
		TreeModel model = tree.getModel();
		List<TreePath> paths = new ArrayList<TreePath>();
		for (String folder : folders) {
			TreePath path = new TreePath(model.getRoot());
			for (String part : folder.isEmpty() ? new String[0] : folder.split("/"))
				for (int i = 0; i < model.getChildCount(path.getLastPathComponent()); i++)
					if (model.getChild(path.getLastPathComponent(), i).toString().equals(part)) {
						path = path.pathByAddingChild(model.getChild(path.getLastPathComponent(), i));
						break;
					}
			paths.add(path);
		}
		tree.setSelectionPaths(paths.toArray(new TreePath[0]));
	}

	/** Chooses the saving option and the destination, and clicks Next; for an account option, logs Bob in. */
	static void start(MainFrame mf, int option, File destination) throws Exception {
		start(mf, option, destination, BOB, BOB_PASS);
	}

	/** The same, logging user in for an account option; returns the login dialog, if any. */
	static AuthenticationFrame start(MainFrame mf, int option, File destination, String user, String pass)
			throws Exception {
		mf.emailFormatCB.setSelectedIndex(option);
		all(mf, JTextField.class).get(0).setText(destination.getPath());
		click(mf.btnNext);
		if (option < 2)
			return null;
		AuthenticationFrame af = window(AuthenticationFrame.class);
		logIn(af, af.btnLogIn, user, pass);
		return af;
	}

	/**
	 * Runs the saving option on the chosen folders into destination, or for an account option into
	 * Bob's account, and waits for its end.
	 */
	static void save(MainFrame mf, int option, File destination) throws Exception {
		save(mf, option, destination, "All files saved successfully");
	}

	/** The same, for a run that ends with the message words. */
	static void save(MainFrame mf, int option, File destination, String words) throws Exception {
		start(mf, option, destination);
		answer(words);
		waitFor("the run's end", () -> mf.StatusTable.getRowCount() == 0 || !mf.isDisplayable());
	}

	/** Records each Emails/min figure the run shows. */
	static List<Double> speeds(MainFrame mf) {
		List<Double> speeds = new ArrayList<Double>();
		mf.speedLabel.addPropertyChangeListener("text", e -> {
			try {
				speeds.add(new DecimalFormat(".##").parse(e.getNewValue().toString().split(" ")[0]).doubleValue());
			} catch (ParseException ex) {
			}
		});
		return speeds;
	}

	/** Each figure counts the mails done: the last is not far below the first. */
	static void assertSpeedCountsTheMailsDone(List<Double> speeds) {
		assertTrue(speeds.toString(), speeds.size() >= 10 && speeds.get(speeds.size() - 1) > speeds.get(0) / 4);
	}

	static void closeWindows() {
		for (Window w : Window.getWindows())
			w.dispose();
	}
}
