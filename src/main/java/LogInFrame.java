/*
 * Shows a fixed-layout login window that takes an email address and password, checks them locally,
 * then opens an IMAP connection on a background thread. On success the connected store and the
 * list of all folder names are kept in fields, a MainFrame is built with this frame, the
 * remembered-credentials file is written or removed to match the checkbox, and the login window is
 * disposed. The same credentials file, one Base64 line per value, is read back in init when the
 * window is built, so the path and format used by init and Auth must stay in step. A paid flag set
 * at construction hides the purchase button and skips opening a web page on exit.
 */
import java.awt.Color;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Absolute positioning is used throughout: the content pane and the inner panel have null layouts,
 * so every widget relies on its setBounds call.
 */
public class LogInFrame extends JFrame {

	private JPanel contentPane;
	private JTextField userName;
	JButton logInButton;
	JLabel pb;
	JCheckBox credentialsCB;
	JButton buy;
	/**
	 * Filled by Auth with the string form of every folder on the server, and replaced by a new
	 * list on each login attempt.
	 */
	ArrayList<String> foldersName;
	/**
	 * Initialised before the constructor body runs, so the log file handler is in place before any
	 * listener can log.
	 */
	Logger logger = logFile();
	String dialogTitle = "Nimbly Yahoo Backup Tool";
	/**
	 * Copied from the text fields when a login is started and read by Auth on its own thread; they
	 * are also the values saved to the credentials file.
	 */
	String user, pass;
	/**
	 * Holds the connected IMAP store after a successful Auth run and stays null until then.
	 */
	Store store;
	Load loadThread;
	Auth authThread;
	/**
	 * Fixed at construction; true hides the buy button in init and skips the web page on closing.
	 */
	boolean paid;
	private JPasswordField password;

	public static void main(String[] args) {
		try {
			// If the system look and feel cannot be set, the empty catch leaves the default Swing
			// look in place.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException e1) {
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// The notice dialog is modal, so the login frame is built only after it is
					// dismissed.
					JOptionPane.showMessageDialog(null,
							"Nimbly Yahoo Backup Tool will save only 50 mails in trial version" + System.lineSeparator()
									+ "Purchase licensed edition for saving all data. ",
							"Nimbly Yahoo Backup Tool", JOptionPane.INFORMATION_MESSAGE,
							new ImageIcon(MainFrame.class.getResource("/information.png")));
					LogInFrame frame = new LogInFrame(false);
					// Centres the frame on screen, overriding the position given by setBounds in
					// the constructor.
					frame.setLocationRelativeTo(null);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Create the frame.
	 */
	public LogInFrame(boolean paidVersion) {
		paid = paidVersion;
		if (paid)
			setTitle("Nimbly Yahoo Backup v19.0(Full Version)");
		else
			setTitle("Nimbly Yahoo Backup v19.0(Demo Version)");
		// Pairs with DO_NOTHING_ON_CLOSE below: closing the window only asks for confirmation, and
		// the process ends only through System.exit on a yes answer.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				String warn = "Do you want to close the application?";
				int ans = JOptionPane.showConfirmDialog(LogInFrame.this, warn, dialogTitle, JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame.class.getResource("/about-icon.png")));
				if (ans == JOptionPane.YES_OPTION) {
					// Unpaid builds open a product page in the browser before exiting; a failure
					// to launch it is only logged, so the exit still happens.
					if (!paid) {
						try {
							Desktop.getDesktop().browse(new URI("https://www.nimblysoft.example/yahoo-backup/"));
						} catch (IOException ex) {
							logger.warning(ex.getMessage());
						} catch (URISyntaxException ex) {
							logger.warning(ex.getMessage());
						}
					}
					System.exit(0);
				}
			}
		});
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(LogInFrame.class.getResource("/main.png")));
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setBounds(100, 100, 682, 559);
		contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		buy = new JButton("");
		buy.setContentAreaFilled(false);
		buy.setBorderPainted(false);
		buy.setFocusPainted(false);
		// Opens the purchase page; in the paid edition init hides this button.
		buy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop.getDesktop()
							.browse(new URI("https://www.nimblysoft.example/yahoo-backup/buy-now.html"));
				} catch (IOException ex) {
					logger.warning(ex.getMessage());
				} catch (URISyntaxException ex) {
					logger.warning(ex.getMessage());
				}
			}
		});
		buy.setIcon(new ImageIcon(LogInFrame.class.getResource("/cart-btn2.png")));
		// Swaps between the normal and hover icons as the pointer enters and leaves; the help,
		// about and login buttons follow the same pattern.
		buy.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				buy.setIcon(new ImageIcon(LogInFrame.class.getResource("/cart-btn-hvr2.png")));
			}

			public void mouseExited(MouseEvent e) {
				buy.setIcon(new ImageIcon(LogInFrame.class.getResource("/cart-btn2.png")));
			}
		});
		buy.setBounds(560, 8, 30, 30);
		contentPane.add(buy);

		JButton help = new JButton("");
		help.setContentAreaFilled(false);
		help.setBorderPainted(false);
		help.setFocusPainted(false);
		help.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop.getDesktop()
							.browse(new URI("https://www.nimblysoft.example/yahoo-backup/how-it-works.html"));
				} catch (IOException ex) {
					logger.warning(ex.getMessage());
				} catch (URISyntaxException ex) {
					logger.warning(ex.getMessage());
				}

			}
		});
		help.setIcon(new ImageIcon(LogInFrame.class.getResource("/help-btn2.png")));
		help.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				help.setIcon(new ImageIcon(LogInFrame.class.getResource("/help-btn-hvr2.png")));
			}

			public void mouseExited(MouseEvent e) {
				help.setIcon(new ImageIcon(LogInFrame.class.getResource("/help-btn2.png")));
			}
		});
		help.setBounds(600, 8, 30, 30);
		contentPane.add(help);

		JButton about = new JButton("");
		about.setContentAreaFilled(false);
		about.setBorderPainted(false);
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new dialog is created on every click rather than reusing one.
				AboutDialog ad = new AboutDialog(LogInFrame.this, true);
				ad.setLocationRelativeTo(LogInFrame.this);
				ad.setVisible(true);
			}
		});
		about.setFocusPainted(false);
		about.setIcon(new ImageIcon(LogInFrame.class.getResource("/about-btn2.png")));
		about.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				about.setIcon(new ImageIcon(LogInFrame.class.getResource("/about-btn-hvr2.png")));
			}

			public void mouseExited(MouseEvent e) {
				about.setIcon(new ImageIcon(LogInFrame.class.getResource("/about-btn2.png")));
			}
		});
		about.setBounds(640, 8, 30, 30);
		contentPane.add(about);

		JLabel side = new JLabel("");
		// These resource names have no leading slash, so they are resolved relative to the class's
		// package, here the default package.
		side.setIcon(new ImageIcon(LogInFrame.class.getResource("sidebar.png")));
		side.setBounds(0, 45, 322, 485);
		contentPane.add(side);

		JLabel top = new JLabel("");
		top.setIcon(new ImageIcon(LogInFrame.class.getResource("topbar1.png")));
		top.setBounds(0, 0, 676, 45);
		contentPane.add(top);

		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBackground(Color.WHITE);
		panel.setBounds(340, 151, 322, 271);
		contentPane.add(panel);
		panel.setLayout(null);

		JLabel lblEmailId = new JLabel("Email ID");
		lblEmailId.setBounds(130, 23, 56, 22);
		panel.add(lblEmailId);
		lblEmailId.setFont(new Font("Calibri", Font.BOLD, 16));

		userName = new JTextField();
		userName.setHorizontalAlignment(SwingConstants.CENTER);
		userName.setFont(new Font("Calibri", Font.PLAIN, 14));
		userName.setBounds(10, 53, 302, 32);
		panel.add(userName);
		userName.setColumns(10);

		JLabel lblPassword = new JLabel("Password");
		lblPassword.setBounds(127, 94, 67, 22);
		panel.add(lblPassword);
		lblPassword.setFont(new Font("Calibri", Font.BOLD, 16));

		credentialsCB = new JCheckBox("Remeber Credentials");
		credentialsCB.setFocusPainted(false);
		credentialsCB.setFont(new Font("Calibri", Font.PLAIN, 15));
		credentialsCB.setBounds(90, 166, 156, 27);
		panel.add(credentialsCB);
		credentialsCB.setBackground(Color.WHITE);

		logInButton = new JButton("");
		logInButton.setBorderPainted(false);
		logInButton.setContentAreaFilled(false);
		logInButton.setFocusPainted(false);
		// Checks run in a fixed order: empty fields first, then the email pattern, and only then
		// are the Auth and Load threads started.
		logInButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				user = userName.getText();
				pass = password.getText();
				String emailRegex = "^[a-zA-Z0-9_+&*-]+(?:\\."
						+ "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z"
						+ "A-Z]{2,7}$";
				Pattern pat = Pattern.compile(emailRegex);

				// Only an exactly empty string counts as missing; a password made only of spaces
				// passes this check.
				if (user.equals("") || pass.equals("")) {
					JOptionPane.showMessageDialog(LogInFrame.this, "Please fill all the fields", dialogTitle,
							JOptionPane.INFORMATION_MESSAGE,
							new ImageIcon(MainFrame.class.getResource("/information.png")));
				} else {
					if (!pat.matcher(userName.getText()).matches()) {
						JOptionPane.showMessageDialog(LogInFrame.this, "Please enter a valid email address", dialogTitle,
								JOptionPane.INFORMATION_MESSAGE,
								new ImageIcon(MainFrame.class.getResource("/information.png")));
					} else {
						// Fresh thread objects are made on every attempt because a Thread cannot
						// be started twice.
						loadThread = new Load();
						authThread = new Auth();
						authThread.start();
						loadThread.start();
						// Disabling the button blocks a second click while Auth runs; Auth
						// re-enables it on each failure path, and on success the frame is
						// disposed.
						logInButton.setEnabled(false);
					}
				}
			}

		});

		logInButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent event) {
				logInButton.setIcon(new ImageIcon(LogInFrame.class.getResource("login-btn-hvr.png")));
			}

			public void mouseExited(MouseEvent e) {
				logInButton.setIcon(new ImageIcon(LogInFrame.class.getResource("login-btn.png")));
			}
		});
		logInButton.setIcon(new ImageIcon(LogInFrame.class.getResource("login-btn.png")));
		logInButton.setBounds(95, 200, 150, 36);
		panel.add(logInButton);

		// Shows an animated image next to the login button; init hides it and Load shows it during
		// a login attempt.
		pb = new JLabel("");

		pb.setIcon(new ImageIcon(LogInFrame.class.getResource("pb.gif")));
		pb.setBounds(51, 203, 30, 30);
		panel.add(pb);

		password = new JPasswordField();
		password.setHorizontalAlignment(SwingConstants.CENTER);
		// Enter in the password field repeats the login button's checks and thread start, so a
		// change to one path must be copied to the other.
		password.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
					user = userName.getText();
					pass = password.getText();
					String emailRegex = "^[a-zA-Z0-9_+&*-]+(?:\\."
							+ "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+"
							+ "[a-z" + "A-Z]{2,7}$";
					Pattern pat = Pattern.compile(emailRegex);
					if (user.equals("") || pass.equals("")) {
						JOptionPane.showMessageDialog(LogInFrame.this, "PLease fill all fields", dialogTitle,
								JOptionPane.INFORMATION_MESSAGE,
								new ImageIcon(MainFrame.class.getResource("/information.png")));
					} else {
						if (!pat.matcher(userName.getText()).matches()) {
							JOptionPane.showMessageDialog(LogInFrame.this, "PLease enter a valid email address",
									dialogTitle, JOptionPane.INFORMATION_MESSAGE,
									new ImageIcon(MainFrame.class.getResource("/information.png")));
						} else {
							loadThread = new Load();
							authThread = new Auth();
							authThread.start();
							loadThread.start();
							logInButton.setEnabled(false);
						}
					}
				}
			}
		});
		password.setFont(new Font("Calibri", Font.PLAIN, 14));
		password.setBounds(10, 125, 302, 32);
		panel.add(password);

		JLabel logo = new JLabel("");
		logo.setIcon(new ImageIcon(LogInFrame.class.getResource("aryson-logo.png")));
		logo.setBounds(380, 79, 237, 53);
		contentPane.add(logo);

		JLabel yahoo = new JLabel("");
		yahoo.setIcon(new ImageIcon(LogInFrame.class.getResource("yahoo.png")));
		yahoo.setBounds(419, 449, 185, 70);
		contentPane.add(yahoo);
		// Called last, after all widgets exist, because it fills the fields and hides buy and pb.
		init();
	}

	/**
	 * Prefills the fields from the remembered-credentials file and ticks the checkbox when both
	 * lines are read; a missing or unreadable file leaves the fields empty and unticked. The
	 * progress image is hidden at the end whether or not a file was found.
	 */
	public void init() {
		if (paid)
			buy.setVisible(false);
		try {
			FileReader fr;
			// Windows keeps the file under the APPDATA folder; any other system uses
			// Library/Application Support under the user's home, both in a subfolder named after
			// dialogTitle.
			if (System.getProperty("os.name").toLowerCase().contains("windows")) {
				fr = new FileReader(System.getenv("APPDATA") + File.separator + dialogTitle + File.separator + "user.txt");
			} else {
				fr = new FileReader(new File(System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator
						+ dialogTitle + File.separator + "user.txt"));
			}
			BufferedReader reader = new BufferedReader(fr);
			// The first line is the Base64 user name and the second the Base64 password, matching
			// what Auth writes.
			String encUser = reader.readLine(), encPass = reader.readLine();
			fr.close();
			// Decoding uses the platform default charset, as the getBytes calls in Auth do when
			// encoding.
			String DecUser = new String(Base64.getDecoder().decode(encUser));
			String DecPass = new String(Base64.getDecoder().decode(encPass));
			userName.setText(DecUser);
			password.setText(DecPass);
			credentialsCB.setSelected(true);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			// An empty or one-line file leaves the fields empty.
		}
		pb.setVisible(false);
	}

	/**
	 * Only makes the progress image visible; it does no waiting or loading of its own.
	 */
	class Load extends Thread {
		public Load() {
		}

		public void run() {
			pb.setVisible(true);
		}
	}

	/**
	 * Runs the network login off the event thread so the window stays responsive; it reads user
	 * and pass, which are set just before it starts.
	 */
	class Auth extends Thread {
		public Auth() {
		}

		public void run() {
			foldersName = new ArrayList<String>();
			Properties props = System.getProperties();
			// Sets the protocol on the shared system properties, so it applies to the whole
			// process and not just this session.
			props.setProperty("mail.store.protocol", "imaps");
			Session session;
			try {
				session = Session.getInstance(props, null);
				store = session.getStore("imaps");
				// Blocks until the server accepts or rejects the login; a rejection arrives as a
				// MessagingException handled below.
				store.connect("imap.mail.yahoo.com", user, pass);
				System.out.println(store);
				// The pattern * lists every folder at every depth below the default folder, not
				// only the top level.
				Folder[] fols = store.getDefaultFolder().list("*");
				for (int i = 0; i < fols.length; i++) {
					foldersName.add(fols[i].toString());
				}
				// Both store and foldersName are filled before MainFrame receives this frame.
				MainFrame mf = new MainFrame(LogInFrame.this);
				mf.setLocationRelativeTo(null);
				mf.setVisible(true);

				// The checkbox decides whether the file is written or deleted, so unticking it and
				// logging in again forgets saved credentials.
				if (credentialsCB.isSelected()) {
					try {
						File folder;
						if(System.getProperty("os.name").toLowerCase().contains("windows")){
							 folder = new File(System.getenv("APPDATA") + File.separator + dialogTitle);
							 // mkdir creates only the last folder, so it relies on APPDATA
							 // existing; the other branch uses mkdirs, which also creates Library
							 // and Application Support if needed.
							 folder.mkdir();
						}
						else{
							folder = new File(System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator
									+ dialogTitle);
							folder.mkdirs();
						}
						File file = new File(folder, "user.txt");
						// Does nothing if the file already exists; the stream below then
						// overwrites its contents.
						file.createNewFile();
						// Only the user may read the saved credentials.
						file.setReadable(false, false);
						file.setReadable(true, true);
						try (FileOutputStream fout = new FileOutputStream(file)) {
							// Writes two values separated by one line separator with none at the
							// end; readLine in init returns the second value up to the end of the
							// file.
							fout.write(Base64.getEncoder().encode(user.getBytes()));
							fout.write(System.lineSeparator().getBytes());
							fout.write(Base64.getEncoder().encode(pass.getBytes()));
						}
					} catch (FileNotFoundException ex) {
						logger.warning(ex.getMessage());
					} catch (IOException ex) {
						logger.warning(ex.getMessage());
					}
				} else {
					// Builds the same path that init reads; delete just returns false when no file
					// exists.
					new File((System.getProperty("os.name").toLowerCase().contains("windows") ? System.getenv("APPDATA")
							: System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support")
							+ File.separator + dialogTitle + File.separator + "user.txt").delete();
				}
				// Only the login window is disposed, so the MainFrame just shown stays open and
				// the process keeps running.
				LogInFrame.this.dispose();
			} catch (MessagingException ex) {
				System.out.println(ex.getMessage());
				try {
					logInButton.setEnabled(true);
					pb.setVisible(false);
					Socket sock = new Socket();
					// A plain TCP connect to port 80 of a public web host with a 3000 ms timeout;
					// if it succeeds the failure is reported as bad credentials, otherwise the
					// catch reports no connection.
					InetSocketAddress add = new InetSocketAddress("www.google.com", 80);
					sock.connect(add, 3000);
					sock.close();
					JOptionPane.showMessageDialog(null, "Invalid Credentials" + System.lineSeparator()
							+ "Please enter valid email address and" + " its password", dialogTitle,
							JOptionPane.INFORMATION_MESSAGE,
							new ImageIcon(MainFrame.class.getResource("/information.png")));
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Please Establish Internet Connection", dialogTitle,
							JOptionPane.INFORMATION_MESSAGE,
							new ImageIcon(MainFrame.class.getResource("/information.png")));
				}
			} catch (Exception ex) {
				logInButton.setEnabled(true);
				pb.setVisible(false);
				JOptionPane.showMessageDialog(null, "Authentication Error", dialogTitle,
						JOptionPane.INFORMATION_MESSAGE,
						new ImageIcon(MainFrame.class.getResource("/information.png")));
				logger.warning(ex.getMessage());
			}
		}
	}

	/**
	 * Attaches a file handler writing YahooBackup.log under Documents in the user's home; if the
	 * file cannot be opened the error is printed and the logger is still returned without it.
	 * Logger.getLogger returns the same named logger each time, so every new frame adds another
	 * handler to it.
	 */
	public Logger logFile() {
		Logger logger = Logger.getLogger("MyLog");
		FileHandler fh;
		try {
			fh = new FileHandler(System.getProperty("user.home") + File.separator + "Documents" + File.separator
					+ "YahooBackup.log");
			logger.addHandler(fh);
			SimpleFormatter formatter = new SimpleFormatter();
			fh.setFormatter(formatter);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return logger;
	}
}
