/*
 * Builds the window shown after login. card0 holds a fully expanded tree of the account's folders
 * rooted at the user, the save option, naming, date filter and destination; card1 holds the status
 * table, progress bar and labels that the workers update. Next checks the choice, copies it into
 * fields the worker threads read, switches to card1 and starts the worker for the chosen option.
 * For options 2–4 it first shows AuthenticationFrame and starts the upload only if save is true
 * afterwards. Stop clears state, which workers poll, and init_0 resets counters and controls for
 * another run.
 */
import com.aspose.email.ImapClient;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpinnerDateModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The main window. "card0" chooses the folders and the saving option; "card1" shows the progress of
 * the saver that btnNext starts.
 */
public class MainFrame extends JFrame {

	LogInFrame lf;
	String dialogTitle;
	ImapClient client;
	/**
	 * Read right after af.setVisible(true) returns; when false, Next goes back to card0.
	 */
	boolean save;
	JComboBox<String> emailFormatCB;
	JComboBox<String> namingConventionCB;
	/**
	 * The naming combo index, 0–3, read by EmlxFormat.getFileName.
	 */
	int namingSelectedIndex;
	JCheckBox dateFilterCB;
	/**
	 * Parallel lists: Next adds one pair, and only when Date Filter is ticked; empty lists mean no
	 * filtering in EmlxFormat.validation.
	 */
	ArrayList<Date> from = new ArrayList<Date>();
	ArrayList<Date> to = new ArrayList<Date>();
	String destination;
	boolean deleteMail;
	/**
	 * Tree paths without brackets, such as "<user>, Archive, 2025", which EmlxFormat splits on
	 * ",".
	 */
	DefaultListModel<String> selectedModel = new DefaultListModel<String>();
	/**
	 * Mails saved over the whole run; EmlxFormat stops starting folders once this reaches 500.
	 */
	int fileCount;
	/**
	 * True while a run may continue; Stop sets it false and init_0 sets it back.
	 */
	boolean state = true;
	JTable StatusTable;
	JProgressBar pb;
	JLabel status, speedLabel, fileNameLabel;
	JTextField folderTF;
	JButton stopButton, btnNext;
	JPanel cardPanel;

	public MainFrame(LogInFrame lfThis) {
		lf = lfThis;
		dialogTitle = lf.dialogTitle;
		setTitle(lf.getTitle());
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(LogInFrame.class.getResource("/main.png")));
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setBounds(100, 100, 682, 559);
		JPanel contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout, each component is placed by its own setBounds.
		contentPane.setLayout(null);

		JLabel top = new JLabel("");
		top.setIcon(new ImageIcon(LogInFrame.class.getResource("/topbar1.png")));
		top.setBounds(0, 0, 676, 45);
		contentPane.add(top);

		cardPanel = new JPanel();
		cardPanel.setBounds(0, 45, 676, 485);
		cardPanel.setLayout(new CardLayout());
		contentPane.add(cardPanel);

		JPanel card0 = new JPanel();
		card0.setBackground(Color.WHITE);
		card0.setLayout(null);
		cardPanel.add(card0, "card0");

		// Each folder name is split on '/', and nodes are shared by common prefixes:
		// "Archive/2025" and "Archive/2024" give one Archive node with two children, and a
		// repeated name adds nothing.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(lf.user);
		for (String name : lf.foldersName) {
			DefaultMutableTreeNode node = root;
			for (String part : name.split("/")) {
				DefaultMutableTreeNode child = null;
				for (int i = 0; i < node.getChildCount() && child == null; i++) {
					if (((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject().equals(part))
						child = (DefaultMutableTreeNode) node.getChildAt(i);
				}
				if (child == null) {
					child = new DefaultMutableTreeNode(part);
					node.add(child);
				}
				node = child;
			}
		}
		JTree tree = new JTree(root);
		// getRowCount is read on each pass and grows as rows expand, so the loop reaches newly
		// shown rows and expands the whole tree.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		JScrollPane treeScroll = new JScrollPane(tree);
		treeScroll.setBounds(10, 10, 300, 465);
		card0.add(treeScroll);

		JLabel lblSaveAs = new JLabel("Save As");
		lblSaveAs.setFont(new Font("Calibri", Font.BOLD, 15));
		lblSaveAs.setBounds(330, 20, 100, 26);
		card0.add(lblSaveAs);

		// Indexes 0 and 1 save to files; 2–4 go to an account through AuthenticationFrame.
		emailFormatCB = new JComboBox<String>(new String[] { "EML", "EMLX", "Gmail", "Yahoo Mail", "Outlook.com" });
		emailFormatCB.setFont(new Font("Calibri", Font.PLAIN, 14));
		emailFormatCB.setBounds(440, 20, 220, 26);
		card0.add(emailFormatCB);

		JLabel lblNaming = new JLabel("File Name");
		lblNaming.setFont(new Font("Calibri", Font.BOLD, 15));
		lblNaming.setBounds(330, 60, 100, 26);
		card0.add(lblNaming);

		namingConventionCB = new JComboBox<String>(
				new String[] { "Subject", "Subject and Date", "Subject and Sender", "One Fixed Name" });
		namingConventionCB.setFont(new Font("Calibri", Font.PLAIN, 14));
		namingConventionCB.setBounds(440, 60, 220, 26);
		card0.add(namingConventionCB);

		dateFilterCB = new JCheckBox("Date Filter");
		dateFilterCB.setFocusPainted(false);
		dateFilterCB.setBackground(Color.WHITE);
		dateFilterCB.setFont(new Font("Calibri", Font.BOLD, 15));
		dateFilterCB.setBounds(330, 100, 200, 26);
		card0.add(dateFilterCB);

		JLabel lblFrom = new JLabel("From");
		lblFrom.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblFrom.setBounds(350, 135, 80, 26);
		card0.add(lblFrom);

		// The spinner starts at the current date and time.
		JSpinner fromSpinner = new JSpinner(new SpinnerDateModel());
		fromSpinner.setEditor(new JSpinner.DateEditor(fromSpinner, "dd-MM-yyyy"));
		fromSpinner.setBounds(440, 135, 220, 26);
		card0.add(fromSpinner);

		JLabel lblTo = new JLabel("To");
		lblTo.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblTo.setBounds(350, 170, 80, 26);
		card0.add(lblTo);

		JSpinner toSpinner = new JSpinner(new SpinnerDateModel());
		toSpinner.setEditor(new JSpinner.DateEditor(toSpinner, "dd-MM-yyyy"));
		toSpinner.setBounds(440, 170, 220, 26);
		card0.add(toSpinner);

		JCheckBox deleteCB = new JCheckBox("Delete mails after saving");
		deleteCB.setFocusPainted(false);
		deleteCB.setBackground(Color.WHITE);
		deleteCB.setFont(new Font("Calibri", Font.BOLD, 15));
		deleteCB.setBounds(330, 215, 300, 26);
		card0.add(deleteCB);

		JLabel lblDestination = new JLabel("Destination");
		lblDestination.setFont(new Font("Calibri", Font.BOLD, 15));
		lblDestination.setBounds(330, 260, 100, 26);
		card0.add(lblDestination);

		JTextField destinationTF = new JTextField();
		destinationTF.setFont(new Font("Calibri", Font.PLAIN, 14));
		destinationTF.setBounds(330, 295, 230, 26);
		card0.add(destinationTF);

		JButton browse = new JButton("Browse");
		browse.setFocusPainted(false);
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(MainFrame.this) == JFileChooser.APPROVE_OPTION)
					destinationTF.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		});
		browse.setBounds(570, 295, 90, 26);
		card0.add(browse);

		JPanel card1 = new JPanel();
		card1.setBackground(Color.WHITE);
		card1.setLayout(null);
		cardPanel.add(card1, "card1");

		// Starts empty; each worker adds and writes its own row 0.
		StatusTable = new JTable(
				new DefaultTableModel(new Object[][] {}, new String[] { "Folder", "Mails Done", "Total Saved" }));
		JScrollPane tableScroll = new JScrollPane(StatusTable);
		tableScroll.setBounds(20, 20, 636, 200);
		card1.add(tableScroll);

		pb = new JProgressBar();
		pb.setStringPainted(true);
		pb.setBounds(20, 240, 636, 24);
		card1.add(pb);

		status = new JLabel("...");
		status.setFont(new Font("Calibri", Font.BOLD, 15));
		status.setBounds(20, 275, 200, 22);
		card1.add(status);

		speedLabel = new JLabel("...");
		speedLabel.setFont(new Font("Calibri", Font.PLAIN, 15));
		speedLabel.setBounds(456, 275, 200, 22);
		card1.add(speedLabel);

		fileNameLabel = new JLabel("...");
		fileNameLabel.setFont(new Font("Calibri", Font.PLAIN, 15));
		fileNameLabel.setBounds(20, 305, 636, 22);
		card1.add(fileNameLabel);

		JLabel lblLocation = new JLabel("Location");
		lblLocation.setFont(new Font("Calibri", Font.BOLD, 15));
		lblLocation.setBounds(20, 345, 80, 26);
		card1.add(lblLocation);

		folderTF = new JTextField();
		folderTF.setEditable(false);
		folderTF.setFont(new Font("Calibri", Font.PLAIN, 14));
		folderTF.setBounds(110, 345, 546, 26);
		card1.add(folderTF);

		stopButton = new JButton("Stop");
		stopButton.setFocusPainted(false);
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only clears the flag; a worker notices at its next check, after the current
				// message.
				state = false;
			}
		});
		stopButton.setBounds(540, 420, 116, 30);
		card1.add(stopButton);

		btnNext = new JButton("Next");
		btnNext.setFocusPainted(false);
		btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TreePath[] paths = tree.getSelectionPaths();
				// getSelectionPaths is null when nothing is chosen; a destination is needed only
				// for the file options (index < 2).
				if (paths == null || (emailFormatCB.getSelectedIndex() < 2 && destinationTF.getText().equals(""))) {
					JOptionPane.showMessageDialog(MainFrame.this,
							paths == null ? "Please select the folders to save" : "Please choose a destination",
							dialogTitle, JOptionPane.INFORMATION_MESSAGE,
							new ImageIcon(MainFrame.class.getResource("/information.png")));
					return;
				}
				selectedModel.clear();
				for (TreePath path : paths) {
					String entry = path.toString();
					// A TreePath prints as "[root, part, ...]", and substring drops the brackets.
					selectedModel.addElement(entry.substring(1, entry.length() - 1));
				}
				// Cleared on every Next, so a pair from an earlier run cannot remain.
				from.clear();
				to.clear();
				if (dateFilterCB.isSelected()) {
					from.add((Date) fromSpinner.getValue());
					to.add((Date) toSpinner.getValue());
				}
				deleteMail = deleteCB.isSelected();
				destination = destinationTF.getText();
				namingSelectedIndex = namingConventionCB.getSelectedIndex();
				CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
				cardLayout.show(cardPanel, "card1");
				// Disabled so a second click cannot start another worker; init_0 and the
				// refused-account path enable it again.
				btnNext.setEnabled(false);
				if (emailFormatCB.getSelectedIndex() == 0) {
					new EmlFormat(MainFrame.this).start();
				} else if (emailFormatCB.getSelectedIndex() == 1) {
					new EmlxFormat(MainFrame.this).start();
				} else {
					AuthenticationFrame af = new AuthenticationFrame(MainFrame.this, true);
					af.setLocationRelativeTo(MainFrame.this);
					af.setVisible(true);
					if (save) {
						new EmailAccountUpload(MainFrame.this).start();
					} else {
						cardLayout.show(cardPanel, "card0");
						btnNext.setEnabled(true);
					}
				}
			}
		});
		btnNext.setBounds(540, 440, 116, 30);
		card0.add(btnNext);
	}

	/** Readies the window for the next run. */
	public void init_0() {
		// Resetting fileCount and state lets the next run's 500 cap and stop checks start fresh;
		// emptying the table leaves the new row to the next worker's constructor.
		fileCount = 0;
		state = true;
		((DefaultTableModel) StatusTable.getModel()).setRowCount(0);
		pb.setEnabled(true);
		pb.setValue(0);
		btnNext.setEnabled(true);
	}
}
