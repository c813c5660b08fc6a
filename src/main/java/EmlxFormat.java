/*
 * Backs up the chosen IMAP folders of the logged-in account as EMLX files, on its own thread, and
 * reports progress through MainFrame's status table, progress bar and labels. run makes a fresh
 * output folder named after the user and lists the server's folders. It keeps those that match
 * MainFrame's selectedModel entries, mirrors them as directories, then fetches each message,
 * passes it through validation and saves it. validation calls getFileName, which sets the fileName
 * field that run then saves under, so that call must come first for each message. getFileName also
 * reads folderPath, which run sets just before, and it reuses the num counter that run used for
 * the folder suffix.
 */
import com.aspose.email.EmlSaveOptions;
import com.aspose.email.ImapClient;
import com.aspose.email.ImapFolderInfo;
import com.aspose.email.ImapFolderInfoCollection;
import com.aspose.email.ImapMessageInfoCollection;
import com.aspose.email.MailAddress;
import com.aspose.email.MailMessage;
import com.aspose.email.MailMessageSaveType;
import com.aspose.email.OperationCanceledException;
import com.aspose.email.TimeoutException;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class EmlxFormat extends Thread{
    MainFrame sv;
    /**
     * num is the numeric suffix counter, used first for the output folder and then, reset to 0,
     * for each file name; per is the last percentage shown.
     */
    int num,per;
    DefaultTableModel tableModel;
    String folderPath,mainFolderPath;
    /**
     * Times are nanoseconds from System.nanoTime, held as doubles; itemsPerSec is filled with
     * mails per minute, as computed in run.
     */
    double startTime,endTime,itemsPerSec;
    /**
     * The ".##" pattern prints at most two decimals and no leading zero below 1, so 0.5 shows as
     * ".5".
     */
    DecimalFormat df2 = new DecimalFormat(".##");
    ImapClient client;
    String fileName;
    /**
     * Set by any caught error or by choosing Abort; it picks the final message text and icon.
     */
    boolean failed;
    public EmlxFormat(MainFrame svThis)
    {
        this.sv=svThis;
        num=0;per=0;
        // The worker owns row 0 of the status table: column 0 is the folder, 1 the mails done in
        // it, 2 the total saved; MainFrame.init_0 empties the table for the next run.
        tableModel=(DefaultTableModel)sv.StatusTable.getModel();
        client=new ImapClient();
        tableModel.addRow(new Object[]{});
    }
            @Override
        public void run() {
	// Takes the first free name: user, then user(1), user(2) and so on; if "user" and "user(1)"
	// exist, num ends at 2.
	File mainFolder=new File(sv.destination+File.separator+sv.lf.user);
	while(mainFolder.exists())
	{
	    num++;
	    mainFolder=new File(sv.destination+File.separator+sv.lf.user+"("+num+")");
	}
        mainFolder.mkdir();
	mainFolderPath=mainFolder.getAbsolutePath();
	sv.folderTF.setText(mainFolderPath);
	// Server folder names that match the selection, with \ : * ? " < > | removed, in listing
	// order.
	ArrayList <String>selectedPath=new ArrayList<>();
        try {
            client.setHost("imap.mail.yahoo.com");
            client.setPort(993);
            client.setUsername(sv.lf.user);
            client.setPassword(sv.lf.pass);
            client.setSecurityOptions(256);
            client.getUseDefaultCredentials();
            // The same collection is walked twice: once to match the selection, once to download.
            ImapFolderInfoCollection folderInfoColl = client.listFolders("*");
	    // Resets row 0 before any folder starts.
	    tableModel.setValueAt("-", 0, 0);
                tableModel.setValueAt(0,0, 1);
                tableModel.setValueAt(0,0, 2);
                sv.status.setText("Downloading");
	    for (ImapFolderInfo folderInfo : folderInfoColl) 
            {
               // Last segment after '/', so "Archive/2025" gives "2025"; a name without '/' stays
               // whole because lastIndexOf returns -1.
               String folderName =  folderInfo.getName().substring(folderInfo.getName().lastIndexOf("/")+1,folderInfo.getName().length());
               String tempPath=null;
               for(int i=0;i<sv.selectedModel.size();i++)
               {
		   boolean state2 =false;
                   // An entry is a tree path without brackets, such as "<user>, Archive, 2025";
                   // splitting on "," leaves a leading space on later parts, which replaceFirst("
                   // ", "") removes.
                   String parts[]=sv.selectedModel.get(i).toString().split(",");
                   int x=0;
                   for(x=0;x<parts.length;x++)
                   {
                       if(folderName.equals(parts[x].replaceFirst(" ", "")))
                       {
			   // Rebuilds the server path from parts 1..x, skipping part 0 (the account root); for
			   // x = 2 this gives "Archive/2025".
			   for(int z=1;z<=x;z++)
			   {
			       if(z==1)
			       tempPath=parts[z].replaceFirst(" ", "");
			       else
			       tempPath=tempPath+"/"+parts[z].replaceFirst(" ", "");
			   }
			   // Matching the full rebuilt path, and not just the leaf name, keeps a same-named
			   // folder elsewhere in the tree from matching.
			   if(tempPath.equals(folderInfo.getName()))
			   {
			       state2=true;
			       break;
			   }
		       }
                   }
                   
                   // the folder is selected when its name or path matches the selection entry, or the entry is the whole account
                   if(((folderName.equals(parts[parts.length-1].replace(" ", "")) || state2) || parts[parts.length-1].equals(sv.lf.user)) && (folderInfo.getName().equals(tempPath) || parts[parts.length-1].equals(sv.lf.user)))
                   {
                       // The break keeps a folder from being added twice when several entries
                       // match it.
                       selectedPath.add(folderInfo.getName().replaceAll("[\\\\:*?\"<>|]",""));
                       break;
                   }
               }
               
            }
            for(int i=0;i<selectedPath.size();i++)
            {
		// '/' becomes the platform separator, so nested server folders become nested directories,
		// which mkdirs creates with their parents.
		File fol=new File(mainFolderPath+File.separator+selectedPath.get(i).replace('/', File.separatorChar));
		fol.mkdirs();
            }
	    for(String sp:selectedPath)
	    {
		// Stop and the 500-mail cap are checked only before each selected folder; inside a folder,
		// the message loop checks sv.state alone.
		if(sv.state && sv.fileCount<500)
                {
                    for(int i=0;i<folderInfoColl.size();i++)
                    {
                        String folderName =  folderInfoColl.get_Item(i).getName().substring(folderInfoColl.get_Item(i).getName().lastIndexOf("/")+1,folderInfoColl.get_Item(i).getName().length());
                        // Set for every folder scanned, so after a match it holds the cleaned path
                        // of the folder being saved, which getFileName reads.
                        folderPath = folderInfoColl.get_Item(i).getName().replaceAll("[\\\\:*?\"<>|]","");
                        if(sp.equals(folderPath))
                        {
                            int z;
			    // Folders reported as empty are skipped, although their directory was already
			    // made.
			    if(folderInfoColl.get_Item(i).getTotalMessageCount()>0){
				try
				{
                                client.selectFolder(folderInfoColl.get_Item(i).getName());                              
				tableModel.setValueAt(folderName, 0, 0);
                                
				ImapMessageInfoCollection coll=client.listMessages();
                                // Reset per folder, so the rate shown restarts with each folder.
                                startTime = System.nanoTime();
                                for(z=0;z<coll.size() && sv.state;z++)
				{
				    try
                                    {
					System.out.println(z);
                                        MailMessage eml = client.fetchMessage(coll.get_Item(z).getUniqueId());
					if (validation(eml))
					{
                                            EmlSaveOptions options = new EmlSaveOptions(MailMessageSaveType.getEmlxFormat());
					    eml.save(mainFolderPath+File.separator+folderPath.replace('/', File.separatorChar)+File.separator+fileName,options);
					    // Integer math with the multiply first: z = 4 of 10 mails gives 5 * 100 /
					    // 10 = 50.
					    per = (z+1) * 100 / coll.size();
					    sv.pb.setValue(per);
                                            endTime = System.nanoTime();           
                                            // (z+1) mails over the elapsed nanoseconds, times 1e9,
                                            // is mails per second, and times 60 is per minute; 5
                                            // mails in 2 s gives 2.5/s, shown as 150.
                                            itemsPerSec=(z+1) * 1000000000d / (endTime - startTime) * 60;
					    sv.speedLabel.setText(df2.format(itemsPerSec)+" Emails/min");
                                            // Only saved mails count; a mail that validation
                                            // rejects is neither counted nor marked failed.
                                            sv.fileCount++;
					    tableModel.setValueAt(z+1 , 0, 1);
					    tableModel.setValueAt(sv.fileCount, 0, 2);
					}
                                    }
                                    catch(OperationCanceledException e)
                                    {
                                            sv.lf.logger.warning("Connection Failure");
					    boolean connection=true;
					    do
					    {
                                                // Resume is option 0, and closing the box returns
                                                // -1, so reslt <= 0 treats closing as Resume.
                                                int reslt=JOptionPane.showOptionDialog(null, "Connection Failure" + System.lineSeparator() + "Please Esablish Internet Connection", "Acme Hotmail Backup Tool", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, new String[] {"Resume","Abort"}, 0);					                            
						if(reslt<=0)
						{
                                                        try
                                                        {
                                                            // Reconnects, reselects the folder and relists it;
                                                            // z-- makes the loop's z++ retry the same index, and
                                                            // if any step throws, the box is shown again.
                                                            client.createConnection();
                                                            client.selectFolder(folderInfoColl.get_Item(i).getName());
                                                            coll.clear();
                                                            coll=client.listMessages();
                                                            z--;                                                         
                                                            connection=false;
                                                        }
                                                        catch(Exception e2)
                                                        {
                                                            System.out.println(e2.getMessage());
                                                        }
						}
						else
						{
						    // Abort clears sv.state, which ends this message loop and keeps
						    // further folders from starting.
						    connection=false;
						    sv.state=false;
						    failed=true;
						}
					    }while(connection);
				    }
				    catch(TimeoutException e2)
				    {
					sv.lf.logger.warning(e2.getMessage());
					// On a timeout the limit is raised to Integer.MAX_VALUE and z-- retries the
					// same message.
					client.setTimeout(Integer.MAX_VALUE);
					z--;
				    }
				    catch(Exception e3)
				    {
					// Any other per-message error skips that message and marks the run as failed.
					sv.lf.logger.warning(e3.getMessage());
					failed=true;
				    }
				}
				}
				catch(OperationCanceledException e)
				{
                                    System.out.println(e.getMessage());
                                    client.createConnection();
                                    // i-- makes the folder loop revisit this folder after
                                    // reconnecting, starting its messages again from z = 0.
                                    i--;
				}
				catch(Exception e2)
				{
				    sv.lf.logger.warning(e2.getMessage());
				    failed=true;
				}
			    }
                        }
                    }
                }
	    }
	    
        }
        catch (Exception e)
        {
            sv.lf.logger.warning(e.getMessage());
            failed=true;
        }
        // Reached after the try on every path, including Abort and caught errors; the dispose at
        // the end closes MainFrame.
        sv.pb.setValue(100);
	sv.pb.setEnabled(false);
	sv.stopButton.setEnabled(false);
        sv.status.setText("Downloaded");
	sv.fileNameLabel.setText("...");
        sv.speedLabel.setText("...");
	JOptionPane.showMessageDialog(sv, (failed ? "Not all mails could be saved at " : "All files saved successfully at ")+mainFolderPath, "Acme Hotmail Backup Tool", JOptionPane.INFORMATION_MESSAGE,new ImageIcon(MainFrame.class.getResource(failed ? "/information.png" : "/check.png")));
	sv.lf.logger.info("Total Emails : "+sv.fileCount+System.lineSeparator()
                             +"Location : "+mainFolderPath+System.lineSeparator()
		             +"==============================================");    
        sv.dispose();
    }
            
            /**
             * Returns true when the message date lies strictly between the from and to dates at
             * the same index. With empty lists (no date filter) the loop never runs, so any mail
             * passes. An exception from the date, the comparison or getFileName gives false.
             */
            public boolean validation(MailMessage msg)
	{
	    boolean value=true;
	    try
	    {
		Date emlDate=msg.getDate();
		for(int i=0;i<sv.from.size();i++)
		{
		    if(emlDate.after(sv.from.get(i)) && emlDate.before(sv.to.get(i)))
		    {
			value=true;
			break;
		    }
		    else
		    value=false;
		}
		// Called for every mail whose checks did not throw, whether it matched or not; it must run
		// before run saves, because it sets fileName.
		getFileName(msg);
	    }
	    catch(Exception e)
	    {
		value=false;
	    }
	    return value;
	}
	
	/**
	 * Sets the fileName field instead of returning it. The name starts as the subject cut to 40
	 * characters, gets a suffix by naming choice, loses the characters that are illegal in file
	 * names, and then gets an "(n)" suffix until it is free in the current folder.
	 */
	public void getFileName(MailMessage eml)
	{
	    String sub="";
	    try
	    {
		sub = eml.getSubject();
		// Cut before the date or sender is appended, so the final name can be longer than 40
		// characters.
		if (sub.length() > 40)
		{
		    sub = sub.substring(0, 40);
		}
	    }
	    catch (Exception e) {
		// A null subject throws at length() and lands here as "No subject", while an empty one
		// becomes "No Subject" below.
		sub = "No subject";
	    }
	    if (sub.equals("")) {
		sub = "No Subject";
	    }
		 
	    String fromTemp=null;
	    try
	    {
		MailAddress fr = eml.getFrom();
		fromTemp = fr.getAddress();
	    } catch (Exception ep) {
		fromTemp = "";
	    }
	    Date d;
	    String date;
	    try {
		d = eml.getDate();
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		// Day, month and four-digit year, joined by dashes.
		date = df.format(d);
	    } 
	    catch (Exception e2) {
		date = "No Date";
	    }
	    
	    // Indexes follow namingConventionCB: 0 subject only, 1 subject and date, 2 subject and
	    // sender address, 3 one fixed name for every mail.
	    if (sv.namingSelectedIndex == 1) {
		sub = sub + " " + date;
	    } 
	    else if (sv.namingSelectedIndex==2) {
		sub = sub + " " + fromTemp;
	    }
	    else if (sv.namingSelectedIndex==3) {
		sub = "AcmeTools";
	    }
	    
	    // '/' is removed here too, so a subject like "Invoice 3/4" becomes "Invoice 34" and cannot
	    // open a subdirectory.
	    sub = sub.replaceAll("[\\\\/:*?\"<>|]","");
	    File emailFile=new File(mainFolderPath+File.separator+folderPath.replace('/', File.separatorChar)+File.separator+sub+".emlx");
	    // Probes name.emlx, then name(1).emlx, and so on; the third mail named "Report" becomes
	    // "Report(2).emlx".
	    num=0;
	    while(emailFile.exists())
	    {
		num++;
		emailFile=new File(mainFolderPath+File.separator+folderPath.replace('/', File.separatorChar)+File.separator+sub+"("+num+")"+".emlx");
	    }
	    // Only the bare name; run joins it to the same folder path.
	    fileName=emailFile.getName();
	}

	    
        }
