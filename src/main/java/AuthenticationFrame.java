/*
 * Collects an email address and password, checks them locally, then tries an IMAP login with the
 * Aspose ImapClient on a separate thread. The host comes from the parent MainFrame's emailFormatCB
 * index. The parent must be a MainFrame, since its dialogTitle, lf.user, emailFormatCB, client and
 * save fields are read or written here. On success the ImapClient is stored in mf.client, mf.save
 * becomes true and the dialog disposes itself. On failure save is set false, the controls are
 * reset and a probe connection chooses between a bad-credentials message and a no-connection
 * message. Answering Yes to the close prompt also sets save to false.
 */
import com.aspose.email.ImapClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class AuthenticationFrame extends JDialog {

    private final JPanel contentPanel = new JPanel();
    private JTextField userTF;
    private JPasswordField passTF;
    /**
     * The banner across the top; init() picks its image from the combo index.
     */
    JLabel AccountType;
    /**
     * Animated spinner placed just left of the login button. It is shown only while a login
     * attempt runs.
     */
    JLabel load;
    JButton btnLogIn;
    /**
     * A new pair of threads is made on each accepted click. The button is disabled meanwhile, so a
     * second pair cannot start until a failure enables it again.
     */
    Load loadThread;
    Auth authThread;
     /**
      * The parent cast to MainFrame. It supplies the settings read here and receives the login
      * result.
      */
     MainFrame mf;

    public AuthenticationFrame(Frame parent, boolean modal) {
        super(parent, modal);
        this.setTitle("V19.0");
        // Closing the window does nothing by itself; the listener below decides, so the user can
        // cancel the close.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                String warn = "Do you want to close?";
                int ans = JOptionPane.showConfirmDialog(AuthenticationFrame.this, warn, mf.dialogTitle, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame.class.getResource("/about-icon.png")));
                // Only Yes closes the dialog. mf.save=false then records on the parent that no
                // login was kept.
                if (ans == JOptionPane.YES_OPTION) {
                    dispose();
                    mf.save=false;
                }
            }
        });
       // The close listener reads mf only when the user tries to close, so this assignment still
       // comes before any use of mf.
       this.mf = (MainFrame) parent;
        this.setBounds(100, 100, 465, 386);
        this.getContentPane().setLayout(new BorderLayout());
        this.contentPanel.setBackground(Color.WHITE);
        this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
        this.contentPanel.setLayout(null);

        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.setBackground(Color.WHITE);
        panel.setBounds(29, 59, 393, 150);
        this.contentPanel.add(panel);
        panel.setLayout(null);

        userTF = new JTextField();
        userTF.setBounds(105, 20, 248, 24);
        panel.add(userTF);
        userTF.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
        }
        });
        userTF.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

            }
        });
        userTF.setFont(new Font("Calibri", Font.PLAIN, 13));
        userTF.setColumns(10);
        
        btnLogIn = new JButton("");
        btnLogIn.setFocusPainted(false);
        btnLogIn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
            btnLogIn.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/login-btn-hvr.png")));
        }

            @Override
            public void mouseExited(MouseEvent e) {
            btnLogIn.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/login-btn.png")));
            }
        });
        btnLogIn.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/login-btn.png")));
        btnLogIn.setFont(new Font("Calibri", Font.BOLD, 14));
        btnLogIn.setBounds(160, 100, 150, 36);
        panel.add(btnLogIn);

        passTF = new JPasswordField();
        passTF.setBounds(105, 61, 248, 24);
        panel.add(passTF);
        passTF.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
        }
        });
        passTF.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

            }
        });

        JLabel lblEmailId = new JLabel("Email ID");
        lblEmailId.setBounds(31, 23, 47, 17);
        panel.add(lblEmailId);
        lblEmailId.setFont(new Font("Calibri", Font.PLAIN, 14));

        JLabel lblPassword = new JLabel("Password");
        lblPassword.setBounds(25, 65, 53, 17);
        panel.add(lblPassword);
        lblPassword.setFont(new Font("Calibri", Font.PLAIN, 14));

        // The spinner sits at x 115, to the left of the login button at x 160, in the same
        // 100-to-136 vertical band.
        load = new JLabel("");
        load.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/pb.gif")));
        load.setBounds(115, 103, 30, 30);
        panel.add(load);
        
        btnLogIn.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                // The local part is made of runs of letters, digits and _+&*- joined by single
                // dots, so a.b passes and a..b fails. The domain needs at least one dot and must
                // end in 2 to 7 letters, so a bare host name fails.
                String emailRegex = "^[a-zA-Z0-9_+&*-]+(?:\\.[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$";
                Pattern pat = Pattern.compile(emailRegex);
                // Both fields must be non-empty before the format check runs. Password getText
                // returns the typed password as a String.
                if (!userTF.getText().equals("") && !passTF.getText().equals("")) {
                    // Also refuses an address equal, ignoring case, to mf.lf.user. That case shows
                    // the same invalid-address message as a bad format.
                    if(pat.matcher(userTF.getText()).matches() && !userTF.getText().equalsIgnoreCase(mf.lf.user)){
                            // Stays disabled until Auth fails. On success the dialog is disposed
                            // and the button is never enabled again.
                            btnLogIn.setEnabled(false);
                            loadThread = new Load();
                            authThread = new Auth();
                            // Load only reveals the spinner, while Auth performs the blocking
                            // login. Neither thread waits for the other.
                            loadThread.start();
                            authThread.start();
                    }else{
                        JOptionPane.showMessageDialog(AuthenticationFrame.this, "Please enter a valid email address",mf.dialogTitle ,JOptionPane.INFORMATION_MESSAGE ,new ImageIcon(MainFrame.class.getResource("/information.png")));
                    }

                } else {
                    JOptionPane.showMessageDialog(AuthenticationFrame.this, "Please fill all the fields",mf.dialogTitle ,JOptionPane.INFORMATION_MESSAGE ,new ImageIcon(MainFrame.class.getResource("/information.png")));
                }
            }

        });

        JPanel notePanel = new JPanel();
        notePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), " NOTE ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        notePanel.setBackground(Color.WHITE);
        notePanel.setBounds(30, 220, 391, 116);
        contentPanel.add(notePanel);
        notePanel.setLayout(null);

        JLabel lblInCaseYou = new JLabel("In case you are having trouble . make sure you");
        lblInCaseYou.setBounds(68, 19, 259, 17);
        notePanel.add(lblInCaseYou);
        lblInCaseYou.setFont(new Font("Calibri", Font.PLAIN, 14));

        JLabel lblTwoStepAuthentication = new JLabel("1) Turn off  'Two Step Authentication'  ");
        lblTwoStepAuthentication.setBounds(78, 47, 268, 20);
        notePanel.add(lblTwoStepAuthentication);
        lblTwoStepAuthentication.setFont(new Font("Calibri", Font.BOLD, 14));

        JLabel lblLessSecuredApps = new JLabel("2) Turn on acess to 'Less Secured Apps'");
        lblLessSecuredApps.setBounds(78, 78, 265, 20);
        notePanel.add(lblLessSecuredApps);
        lblLessSecuredApps.setFont(new Font("Calibri", Font.BOLD, 14));

        AccountType = new JLabel("");
        AccountType.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/gmail-top-bar.png")));
        AccountType.setFont(new Font("Calibri", Font.BOLD, 14));
        AccountType.setBounds(0, 0, 450, 50);
        this.contentPanel.add(AccountType);
        init();
       }


    /**
     * Chooses the banner from the combo index: 2, 3 and 4 each have their own image. Any other
     * index keeps the banner set in the constructor. The spinner stays hidden until a login
     * attempt starts.
     */
    public void init() {
        // Hidden at setup so that only the Load thread ever shows it.
        load.setVisible(false);
        if(mf.emailFormatCB.getSelectedIndex()==2){
            AccountType.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/gmail-top-bar.png")));
        }else if (mf.emailFormatCB.getSelectedIndex()==3){
            AccountType.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/yahoo-top-bar.png")));
        }else if (mf.emailFormatCB.getSelectedIndex()==4){
            AccountType.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/outlook-top-bar.png")));
        }
    }

    class Load extends Thread {

        @Override
        public void run() {
            load.setVisible(true);
        }
    }
    
    /**
     * Runs the login off the click handler, so the dialog keeps responding while the network call
     * blocks.
     */
    class Auth extends Thread{
        @Override
        public void run() {
             try {

            ImapClient client = new ImapClient();
              
            // The index-to-host mapping must match the banner mapping in init(). Indexes other
            // than 2, 3 and 4 leave the host unset.
            if(mf.emailFormatCB.getSelectedIndex()==2){
                client.setHost("imap.gmail.com");
            }else if(mf.emailFormatCB.getSelectedIndex()==3){
                client.setHost("imap.mail.yahoo.com");
            }else if(mf.emailFormatCB.getSelectedIndex()==4){
                client.setHost("imap-mail.outlook.com");
            }
            // 993 is the standard port for IMAP over TLS. The timeout is the largest int value.
            client.setPort(993);
            client.setUsername(userTF.getText());
            client.setPassword(passTF.getText());
            client.setTimeout(Integer.MAX_VALUE);
             System.out.println(client);
                // listFolders("*") serves as the login test. If it throws, control jumps to the
                // catch block and nothing is handed to mf.
                client.listFolders("*");  
                      // Reached only after listFolders returns, so mf.client is set only to a
                      // client that completed that call.
                      mf.client = client;  
                    mf.save=true;
                            dispose();
        } catch (Exception ex) {
            // Cleared first, so a true value from an earlier login does not survive a failed
            // attempt.
            mf.save=false;
            try {
                // Enables the button again and hides the spinner, so the user can retry after the
                // message.
                btnLogIn.setEnabled(true);
                load.setVisible(false);
                // Reachability check tells bad credentials apart from a missing connection
                Socket sock=new Socket();
                InetSocketAddress add=new InetSocketAddress("www.google.com",80);
                // Port 80 with a 3000 ms connect timeout. If the connection succeeds the network
                // works and the failure is shown as invalid credentials. If it fails, the inner
                // catch shows the no-connection message.
                sock.connect(add, 3000);
                sock.close();
                JOptionPane.showMessageDialog(null,"Invalid Credentials",mf.dialogTitle ,JOptionPane.INFORMATION_MESSAGE,new ImageIcon(MainFrame.class.getResource("/information.png")));
            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, "Please establish internet connection",mf.dialogTitle ,JOptionPane.INFORMATION_MESSAGE ,new ImageIcon(MainFrame.class.getResource("/information.png")));
            }
            // The login exception is logged in both branches, after the message dialog has been
            // dismissed.
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        }
        
    }
}
