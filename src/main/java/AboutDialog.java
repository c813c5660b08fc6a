/*
 * Builds a non-resizable about box for a LogInFrame parent. It uses a white panel with absolute
 * pixel positions: a side image on the left, product and support text on the right, and two image
 * buttons along the bottom. The constructor reads lf.paid twice, once to pick the window title and
 * once through init() to fill the license label. A later init() call can therefore make the label
 * disagree with the title. The Home, Live Chat and license controls open their pages in the system
 * browser through Desktop and only log failures; the address label opens the mail client. Close
 * disposes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends JDialog{
	/**
	 * The only content label kept as a field, so init() can rewrite its text after the constructor
	 * has finished.
	 */
	JLabel version;
       /**
        * The parent frame after the cast to LogInFrame; its paid flag is the single input that
        * decides Full or Demo.
        */
       LogInFrame lf;
       /**
        * Gets a null layout below, so each child must be given bounds with setBounds or it has no
        * size and is not drawn.
        */
       private final JPanel contentPanel = new JPanel();
	/**
	 * p must be a LogInFrame, or the cast throws ClassCastException. A null p passes the cast but
	 * then fails with a NullPointerException when lf.paid is read. The modal argument is passed
	 * straight through as the dialog's modality.
	 */
	public AboutDialog(Frame p,boolean modal) {
		super(p,modal);
                lf = (LogInFrame) p;
                setResizable(false);
                if(lf.paid){
                    setTitle("Nimbus Hotmail Backup v19.0(Full Version)");
                }else{
                    setTitle("Nimbus Hotmail Backup v19.0(Demo Version)");
                }
                 // Every image is looked up on MainFrame's class with an absolute path, so it must
                 // be at the classpath root. A missing file makes getResource return null, and the
                 // ImageIcon constructor then throws.
                 ImageIcon img = new ImageIcon(MainFrame.class.getResource("/main.png"));
                setIconImage(img.getImage());
                // A 484 by 364 window at screen position 100,100. The 214-pixel side image fills
                // the left column, so every right-hand component starts at x 232 or further right.
                this.setBounds(100, 100, 484, 364);
                getContentPane().setLayout(new BorderLayout());
                this.contentPanel.setBackground(Color.WHITE);
                this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                getContentPane().add(this.contentPanel, BorderLayout.CENTER);
                // With no layout manager, the bounds given to each component below are absolute
                // pixels inside this panel.
                this.contentPanel.setLayout(null);

                JLabel side = new JLabel("");
                side.setBounds(0, 0, 214, 337);
                side.setIcon(new ImageIcon(MainFrame.class.getResource("/about.png")));
                this.contentPanel.add(side);

                JButton closeButton = new JButton("");
                // Swaps between the hover image and the normal image. The normal image is also set
                // before the button is added, so the button shows an image before the mouse ever
                // reaches it.
                closeButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
			closeButton.setIcon(new ImageIcon(MainFrame.class.getResource("/close-hvr.png")));
		}
			@Override
			public void mouseExited(MouseEvent e) {
				closeButton.setIcon(new ImageIcon(MainFrame.class.getResource("/close.png")));
			}
		});
				closeButton.setBounds(372, 284, 72, 26);
				closeButton.setFocusPainted(false);
				// For a modal dialog, dispose() ends the blocking setVisible(true) call in the
				// code that showed it.
				closeButton.addActionListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				closeButton.setIcon(new ImageIcon(MainFrame.class.getResource("/close.png")));
				this.contentPanel.add(closeButton);

				JLabel lblProductInformation = new JLabel("Product Information");
				lblProductInformation.setBounds(232, 65, 141, 20);
				// Headings use bold 16-point Calibri and body text plain 15-point Calibri. Where
				// Calibri is not installed, Java substitutes a default font, and the fixed widths
				// may then clip the text.
				lblProductInformation.setFont(new Font("Calibri", Font.BOLD, 16));
				this.contentPanel.add(lblProductInformation);

				JLabel lblEdition = new JLabel("Edition :");
				lblEdition.setBounds(232, 93, 51, 19);
				lblEdition.setFont(new Font("Calibri", Font.PLAIN, 15));
				this.contentPanel.add(lblEdition);

				JLabel lblVersion = new JLabel("Version :");
				lblVersion.setBounds(232, 113, 55, 19);
				lblVersion.setFont(new Font("Calibri", Font.PLAIN, 15));
				this.contentPanel.add(lblVersion);

				JLabel lblLicensedTo = new JLabel("Licensed to :");
				lblLicensedTo.setBounds(232, 133, 77, 19);
				lblLicensedTo.setFont(new Font("Calibri", Font.PLAIN, 15));
				this.contentPanel.add(lblLicensedTo);

				JLabel lblSupportInformation = new JLabel("Support Information");
				lblSupportInformation.setBounds(234, 165, 142, 20);
				lblSupportInformation.setFont(new Font("Calibri", Font.BOLD, 16));
				this.contentPanel.add(lblSupportInformation);

				JLabel lblHome = new JLabel("Home");
				lblHome.setBounds(255, 195, 37, 19);
				// A click opens the home page in the default browser. IOException covers a failed
				// launch and URISyntaxException a malformed link; both are only logged under
				// MainFrame's logger.
				lblHome.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						try {
							Desktop.getDesktop().browse(new URI("https://www.nimbussoftware.example/"));
                                                } catch (IOException ex) {
                                                    Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                                                } catch (URISyntaxException ex) {
                                                    Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                                                }
					}
				});
				// The hand cursor and blue bold text are the only signs that this label is a link,
				// because JLabel has no link styling of its own.
				lblHome.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				lblHome.setForeground(Color.BLUE);
				lblHome.setFont(new Font("Calibri", Font.BOLD, 15));
				this.contentPanel.add(lblHome);

				JLabel lblLive = new JLabel("Live Chat");
				lblLive.setBounds(255, 219, 56, 19);
				// Uses the same browse-and-log pattern as Home, aimed at the chat page.
				lblLive.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
                                                try {
                                                    Desktop.getDesktop().browse(new URI("http://messenger.providesupport.com/messenger/YOUR_ACCOUNT_ID.html"));
                                                } catch (IOException ex) {
                                                    Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                                                } catch (URISyntaxException ex) {
                                                    Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                                                }
					}
				});
				lblLive.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				lblLive.setForeground(Color.BLUE);
				lblLive.setFont(new Font("Calibri", Font.BOLD, 15));
				this.contentPanel.add(lblLive);

				JLabel lblContactUs = new JLabel("contact@nimbussoftware.example");
				lblContactUs.setBounds(255, 243, 209, 19);
				// Opens the default mail client with a mailto URI. Unlike the browser links, both
				// exceptions here are caught with no action, so a failure leaves no trace.
				lblContactUs.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
                                            try {
                                                Desktop.getDesktop().mail(new URI("mailto:contact@nimbussoftware.example"));
                                            } catch (URISyntaxException | IOException ex) {
                                            }
					}
				});
				lblContactUs.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				lblContactUs.setForeground(Color.BLUE);
				lblContactUs.setFont(new Font("Calibri", Font.BOLD, 15));
				this.contentPanel.add(lblContactUs);

				// a1 to a3 are arrow bullets for the three links. Each sits one pixel below its
				// link (196, 220 and 244 against 195, 219 and 243) and ends at x 248, just before
				// the links start at x 255.
				JLabel a1 = new JLabel("");
				a1.setBounds(232, 196, 16, 16);
				a1.setIcon(new ImageIcon(MainFrame.class.getResource("/arrow.png")));
				this.contentPanel.add(a1);

				JLabel a2 = new JLabel("");
				a2.setBounds(232, 220, 16, 16);
				a2.setIcon(new ImageIcon(MainFrame.class.getResource("/arrow.png")));
				this.contentPanel.add(a2);

				JLabel a3 = new JLabel("");
				a3.setBounds(232, 244, 16, 16);
				a3.setIcon(new ImageIcon(MainFrame.class.getResource("/arrow.png")));
				this.contentPanel.add(a3);

				// The values column starts at x 317, to the right of the widest caption ("Licensed
				// to :", which ends at x 309). Each value shares its caption's row.
				JLabel lblStandard = new JLabel("Standard");
				lblStandard.setBounds(317, 93, 55, 19);
				lblStandard.setFont(new Font("Calibri", Font.PLAIN, 15));
				this.contentPanel.add(lblStandard);

				JLabel lblVersionNumber = new JLabel("19.0");
				lblVersionNumber.setBounds(317, 114, 25, 19);
				lblVersionNumber.setFont(new Font("Calibri", Font.PLAIN, 15));
				this.contentPanel.add(lblVersionNumber);

				// "Demo" is only a placeholder. init() at the end of the constructor overwrites it
				// from lf.paid.
				version = new JLabel("Demo");
				version.setBounds(317, 134, 37, 19);
				version.setFont(new Font("Calibri", Font.PLAIN, 15));
				this.contentPanel.add(version);

				// Uses the same hover-swap pattern as the close button. The click opens the
				// license PDF in the browser and logs failures the same way as the Home link.
				JButton licenseButton = new JButton("");
				licenseButton.setFocusPainted(false);
				licenseButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseEntered(MouseEvent e) {
						licenseButton.setIcon(new ImageIcon(MainFrame.class.getResource("/view-user-license-hvr.png")));
					}

					@Override
					public void mouseExited(MouseEvent e) {
						licenseButton.setIcon(new ImageIcon(MainFrame.class.getResource("/view-user-license.png")));
					}
				});
				licenseButton.setIcon(new ImageIcon(MainFrame.class.getResource("/view-user-license.png")));
				licenseButton.addActionListener(new ActionListener(){

                        @Override
                        public void actionPerformed(ActionEvent e) {
                              try {
                            Desktop.getDesktop().browse(new URI("https://www.nimbussoftware.example/pdf/Eula%20for%20Nimbus.pdf"));
                            } catch (IOException ex) {
                            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (URISyntaxException ex) {
                            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });
				// Shares the close button's row at y 284 and ends at x 349, leaving a gap before
				// the close button starts at x 372.
				licenseButton.setBounds(232, 284, 117, 26);
				this.contentPanel.add(licenseButton);

				JLabel lblProductName = new JLabel("Yahoo Backup Tool");
				lblProductName.setFont(new Font("Calibri", Font.BOLD, 16));
				lblProductName.setBounds(232, 11, 142, 20);
				this.contentPanel.add(lblProductName);

				JLabel lblCopyright = new JLabel("Copyright (C) Nimbus Software");
				lblCopyright.setFont(new Font("Calibri", Font.PLAIN, 15));
				lblCopyright.setBounds(232, 39, 212, 19);
				this.contentPanel.add(lblCopyright);
		// Must stay after version is created, because init() writes that label's text.
		init();
	}

        /**
         * Syncs the license label with lf.paid. It is safe to call again after paid changes, but
         * it leaves the title untouched.
         */
        public void init(){
          if(lf.paid){
              version.setText("Full");
          }else{
              version.setText("Demo");
          }
        }
}
