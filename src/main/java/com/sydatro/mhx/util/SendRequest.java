/*
 * Shows a Swing dialog for composing a submit request: the user picks a content file, content
 * type, notification mode, document and content ids, subject, recipient kind and attachments, and
 * the form turns them into a script. The constructor builds two label/field column pairs, can
 * refill them from a map of single-letter codes, then sizes and shows the frame. actionPerformed
 * enables or disables fields as the content and recipient types change, keeps the attachment list,
 * and on OK checks lengths and required fields, builds a key/value map and writes the text from
 * I18NTemplate.createScript to the profile's input script path. viewDisplay builds a similar map
 * and only previews the script, while the browse labels open file choosers that are created once
 * and then reused.
 */
package com.sydatro.mhx.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * One frame serves as its own ActionListener for the two combo boxes and the add, delete, OK and
 * cancel buttons, so actionPerformed tells the sources apart by comparing the event source with
 * each field.
 */
public class SendRequest extends JFrame implements ActionListener {

	private Container con; 
	private GridLayout fieldGrid, labelGrid, dateGrid, labelComboGrid; 
	private ImageIcon imageicon,bimg,bimg1,bimg2,bimg3,bimg4,bimg5,bimg6,bimg7,bimg8,
	bimg9,bimg10,bimg11;
	
	private JPanel filePanel,distPanel,viewPanel,viewAreaPanel,viewButtonPanel,mainPanel,
	buttonPanel,bottomPanel,topPanel,firstPanel,secondPanel,thirdPanel,fourthPanel;
	private JLabel contType,filename,notification,docType,subject,recipId,recipType,contId,
	distList,viewButton,file_browse,dist_browse;
	private JTextField file_name,doc_type,subj,recip_id,cont_id,dist_list;
	private JComboBox cont_type,notifn,recip_type;
	private JButton ok,exit;
	
	/**
	 * Each chooser stays null until its browse label is first clicked; showFileChooser creates it
	 * then, and browseDisplay stores it here, so later dialogs reopen in the folder last used.
	 */
	private JFileChooser messageContentFileChooser = null;
	private JFileChooser distributionListFileChooser = null;
	private JFileChooser attachmentFileChooser = null;
	
	private JTextArea viewArea;
	
	/**
	 * Opened only in the OK branch for a single script write and closed right after the println.
	 */
	private PrintStream out;
	/**
	 * Supplies the path that the OK branch overwrites with the generated script.
	 */
	private Profile profile;
	
	private JButton add,delete,browsebutn;
	private JTextField attachmentfile_field;
	private JList attachfile_list;
	private JLabel attac_file,attach_browse;
	private JPanel attach_panel,list_panel,buttn_panel,brwpanle;
	/**
	 * Backs attachfile_list; add and delete change it, and both script builders read its entries
	 * in order to make the comma-separated attachment list.
	 */
	private DefaultListModel model;
	private boolean viewentry;
	private boolean firstentry = true;
	
	/**
	 * Creates an empty frame: no components are built, profile stays null and nothing is shown.
	 */
	public SendRequest() 
	{
	}
	
	/**
	 * When open is true, scriptField must hold a "cont_type" entry, or the first toString call
	 * throws; "distList" or "Nnfile" must also be present when "recip_type" is the matching code.
	 * Codes are compared with the I18NTemplate strings under the keys "f", "b", "e", "x", "d", "r"
	 * and "n".
	 */
	public SendRequest(final Profile profile, Map scriptField,boolean open)
	{
		super();
		
		this.profile = profile;
		
		con = getContentPane();
		
		imageicon = new ImageIcon (MhxHome.getImageResource("mhub_logo_white.gif"));
		
		setTitle(I18NTemplate.getString("sendtitle"));
		
		// The locale's orientation decides both the order of text fields and browse labels inside
		// a row and the orientation set on every panel and field further down.
		ComponentOrientation co = ComponentOrientation.getOrientation(I18NTemplate.currentLocale);
		
		boolean orientation = co.isLeftToRight();
		
		 // The plain and "_ov" images form pairs: the plain one is the resting state, and the
		 // "_ov" one is shown while the pointer is over the control.
		 bimg = new ImageIcon(MhxHome.getImageResource("butt_browse_ov.gif"));
		 bimg1 = new ImageIcon(MhxHome.getImageResource("butt_browse.gif"));
		 bimg2 = new ImageIcon(MhxHome.getImageResource("butt_ok.gif"));
		 bimg3 = new ImageIcon(MhxHome.getImageResource("butt_cancel.gif"));
		 bimg4 = new ImageIcon(MhxHome.getImageResource("butt_ok_ov.gif"));
		 bimg5 = new ImageIcon(MhxHome.getImageResource("butt_cancel_ov.gif"));
		 bimg6 = new ImageIcon(MhxHome.getImageResource("butt_view_script.gif"));
		 bimg7 = new ImageIcon(MhxHome.getImageResource("butt_view_script_ov.gif"));
		 
		 //Add,delete Buttons
		 bimg8 = new ImageIcon(MhxHome.getImageResource("butt_add.gif"));
		 bimg9 = new ImageIcon(MhxHome.getImageResource("butt_add_ov.gif"));
		 bimg10 = new ImageIcon(MhxHome.getImageResource("butt_delete.gif"));
		 bimg11 = new ImageIcon(MhxHome.getImageResource("butt_delete_ov.gif"));
		
		labelGrid = new GridLayout(5,1);
	
		labelGrid.setHgap (4);
		
		labelGrid.setVgap (12);
		
		// labelComboGrid is shared by the two label columns and fieldGrid by the two field
		// columns; each column gets six rows, so the row heights line up label against field.
		labelComboGrid = new GridLayout(6,1);
	
		labelComboGrid.setHgap (4);
		
		labelComboGrid.setVgap (14);
		
	
		fieldGrid = new GridLayout(6,1);
		
		fieldGrid.setHgap (4);
		
		fieldGrid.setVgap (8);
		
		dateGrid = new GridLayout(1,2);
		
		dateGrid.setHgap (4);
		
		// firstPanel takes the labels for secondPanel's fields and thirdPanel the labels for
		// fourthPanel's, and they are added pairwise below, so the nth label always sits beside
		// the nth field.
		firstPanel = new JPanel(labelComboGrid);
		
		secondPanel = new JPanel(fieldGrid);

		thirdPanel = new JPanel(labelComboGrid);
		
		fourthPanel = new JPanel (fieldGrid);

		filename = new JLabel(I18NTemplate.getString("filename"));
		
		firstPanel.add(filename);
		
		// filePanel (and distPanel later) uses the one-row, two-column dateGrid to place a text
		// field and its browse label in a single field cell.
		filePanel = new JPanel(dateGrid);
		
		secondPanel.add(filePanel);
		
		file_name = new JTextField(10);

		file_browse = new JLabel(bimg1);
		file_browse.setBackground(new Color(214,211,206));
		// The mouse handlers swap the browse image on hover and on click open the content-file
		// chooser, which writes the picked path into file_name.
		file_browse.addMouseListener(new MouseAdapter(){
			public void mouseEntered(MouseEvent me){
				SendRequest.this.file_browse.setIcon(bimg);
			}
			public void mouseExited(MouseEvent me){
				SendRequest.this.file_browse.setIcon(bimg1);
			} 
			public void mouseClicked(MouseEvent me){
				SendRequest.this.browseDisplay(1);
			}
		});
		// In left-to-right locales the text field comes before the browse label; otherwise the
		// order is reversed.
		if(orientation)
		{
			filePanel.add(file_name);
			filePanel.add(file_browse);
		}
		else
		{
			filePanel.add(file_browse);
			filePanel.add(file_name);
		}
		
		contType = new JLabel(I18NTemplate.getString("contenttype"));
		firstPanel.add(contType);
		
		cont_type = new JComboBox();
		cont_type.addItem(I18NTemplate.getString("x12"));
		cont_type.addItem(I18NTemplate.getString("binary"));
		cont_type.addItem(I18NTemplate.getString("edifact"));
		cont_type.addItem(I18NTemplate.getString("freetext"));
		cont_type.setEditable (false);
		// Free text is the default, and it is chosen before this listener is attached, so
		// actionPerformed doesn't run for the initial selection.
		cont_type.setSelectedItem(I18NTemplate.getString("freetext"));
		cont_type.addActionListener(this);
		secondPanel.add(cont_type);
		
		notification = new JLabel(I18NTemplate.getString("notifn"));
		firstPanel.add(notification);
		
		notifn = new JComboBox();
		
		notifn.addItem(I18NTemplate.getString("both"));
		
		notifn.addItem(I18NTemplate.getString("delivery"));
		
		notifn.addItem(I18NTemplate.getString("receipt"));
		
		notifn.addItem(I18NTemplate.getString("nonotifn"));
		
		notifn.setEditable(false);
		
		// The default is no notification.
		notifn.setSelectedItem(I18NTemplate.getString("nonotifn"));
		
		secondPanel.add(notifn);
		
		docType = new JLabel(I18NTemplate.getString("doctype"));
		firstPanel.add(docType);
		
		doc_type = new JTextField(10);
		secondPanel.add(doc_type);
		
		contId = new JLabel(I18NTemplate.getString("contentid"));
		firstPanel.add(contId);
		
		cont_id = new JTextField(10);
		secondPanel.add(cont_id);
		attac_file = new JLabel(I18NTemplate.getString("attachfile"));
		firstPanel.add(attac_file);
		model = new DefaultListModel ();
		attachfile_list = new JList (model);
		attachfile_list.setFixedCellHeight(20);
		// Only one list row is visible at a time, so the list fits the same grid cell height as
		// the text fields; more entries scroll vertically.
		attachfile_list.setVisibleRowCount(1);
		attachfile_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroll = new JScrollPane(
		attachfile_list);
		int hrscrval =JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
		scroll.setHorizontalScrollBarPolicy(hrscrval);
		
		secondPanel.add(scroll);
		
		subject = new JLabel(I18NTemplate.getString("subject"));
		thirdPanel.add(subject);
		
		subj = new JTextField(10);
		fourthPanel.add(subj);
		
		recipId = new JLabel(I18NTemplate.getString("recipid"));
		thirdPanel.add(recipId);
		
		recip_id = new JTextField(10);
		fourthPanel.add(recip_id);
		
		recipType = new JLabel(I18NTemplate.getString("reciptype"));
		thirdPanel.add(recipType);
		
		recip_type = new JComboBox();
		recip_type.addItem(I18NTemplate.getString("useridcombo"));
		recip_type.addItem(I18NTemplate.getString("nicknamefile"));
		recip_type.addItem(I18NTemplate.getString("distlist"));
		recip_type.setEditable (false);
		// User id is the default recipient kind, so the distribution list field and its browse
		// label start disabled.
		recip_type.setSelectedItem(I18NTemplate.getString("useridcombo"));
		recip_type.addActionListener(this);
		fourthPanel.add(recip_type);
		
		distList = new JLabel(I18NTemplate.getString("distlistnickname"));
		thirdPanel.add(distList);
		
		distPanel = new JPanel(dateGrid);
		fourthPanel.add(distPanel);
		
		dist_list = new JTextField(10);
		dist_list.setEnabled(false);
		dist_list.setBackground(Color.lightGray);
		
		// The distribution browse label starts with no mouse listener; actionPerformed adds one
		// when the recipient kind changes to distribution list or nickname file and removes it
		// again otherwise.
		dist_browse = new JLabel(bimg1);
		dist_browse.setEnabled(false);
		
		// Runs the same orientation choice for the file row and the distribution row, so the
		// browse labels in both rows sit on the same side.
		if(orientation)
		{
			filePanel.add(file_name);
			filePanel.add(file_browse);
			distPanel.add(dist_list);	  
			distPanel.add(dist_browse);
		}
		else
		{
			filePanel.add(file_browse);
			filePanel.add(file_name);
			distPanel.add(dist_browse);
			distPanel.add(dist_list);	  
		}
		attach_browse = new JLabel(bimg1);
		// A click fills attachmentfile_field with the chosen path; the file joins the list only
		// when the add button is pressed.
		attach_browse.addMouseListener(new MouseAdapter(){
			public void mouseEntered(MouseEvent me){
				SendRequest.this.attach_browse.setIcon(bimg);
			}
			public void mouseExited(MouseEvent me){
				SendRequest.this.attach_browse.setIcon(bimg1);
			} 
			public void mouseClicked(MouseEvent me){
				SendRequest.this.browseDisplay(3);
			}
		});
		// The spacer fills the fifth row of the fourth column, matching the spacer added to the
		// third column, so the attachment browse label lands on the same row as
		// attachmentfile_field.
		fourthPanel.add(Box.createRigidArea(new Dimension(10,2)));
		brwpanle = new JPanel(new FlowLayout(FlowLayout.LEADING));
		brwpanle.add(attach_browse);
		brwpanle.setBackground(Color.white);
		fourthPanel.add(brwpanle);
		buttn_panel = new JPanel (new FlowLayout(FlowLayout.LEADING));
		buttn_panel.setBackground(Color.white);
		// A fixed 326-pixel spacer at the leading edge puts the add and delete buttons after it,
		// whatever the screen size.
		buttn_panel.add(Box.createRigidArea(new Dimension(326,20)));

		add = new JButton (bimg8);
		add.setBorder(new EmptyBorder(new Insets (4,4,4,4)));
	    add.setBackground (Color.white);
		add.addActionListener (this);
		add.setRolloverIcon (bimg9); 
		
		delete = new JButton (bimg10);
		delete.setBorder(new EmptyBorder(new Insets (4,4,4,4)));
		delete.setBackground (Color.white);
		delete.addActionListener (this);
		delete.setRolloverIcon (bimg11);
		
		// Left-to-right locales get delete, then add; other locales get add, then delete, with a
		// 5-pixel gap between them.
		if(orientation)
		{
			buttn_panel.add(delete);
			buttn_panel.add (Box.createRigidArea(new Dimension(5,10)));   
		
			buttn_panel.add (add);
		}
		else
		{
			buttn_panel.add(add);
		
			buttn_panel.add (Box.createRigidArea(new Dimension(5,10)));   
		
			buttn_panel.add (delete);

		}

	        
		thirdPanel.add(Box.createRigidArea(new Dimension(10,10)));
		
		attachmentfile_field = new JTextField (8);
		
		attachmentfile_field.setSize (new Dimension (8,10));
		
		thirdPanel.add (attachmentfile_field);
		
		viewPanel = new JPanel(new GridLayout(2,1));
	
		viewAreaPanel = new JPanel(new BorderLayout());
		viewArea = new JTextArea(3,20);
		viewArea.setEditable (false);
		
		// The preview shows three rows and never scrolls vertically; long script lines get a
		// horizontal scroll bar.
		JScrollPane viewPane = new JScrollPane(viewArea, 
					 JScrollPane.VERTICAL_SCROLLBAR_NEVER,
		       	         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		viewPane.setVisible(true);
		viewAreaPanel.add(viewPane,"Center");
		viewButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		viewButton = new JLabel(bimg6);
		viewButton.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		viewButtonPanel.add(viewButton);
		// Clicking the view label runs viewDisplay, which refills viewArea with the script built
		// from the current field values.
		viewButton.addMouseListener(new MouseAdapter(){
			public void mouseEntered(MouseEvent me){
				SendRequest.this.viewButton.setIcon(bimg7);
			}
			public void mouseExited(MouseEvent me){
				SendRequest.this.viewButton.setIcon(bimg6);
			} 
			public void mouseClicked(MouseEvent me){
				SendRequest.this.viewDisplay();
			}
		});
		
		viewPanel.add(viewAreaPanel);
		viewPanel.add(viewButtonPanel);
		
		buttonPanel = new JPanel();
		
		ok = new JButton(bimg2);
		ok.setBorder(new EmptyBorder(new Insets(4,4,4,4)));
		ok.setBackground(Color.white);
		ok.addActionListener (this);
		ok.setRolloverIcon(bimg4);
		buttonPanel.add(ok);
		
		exit = new JButton(bimg3);
		exit.setBackground(Color.white);
		exit.setBorder(new EmptyBorder(new Insets(4,4,4,4)));
		exit.addActionListener(this);
		exit.setRolloverIcon(bimg5);
		buttonPanel.add(exit);
		
		topPanel = new JPanel();
		BoxLayout boxLayout = new BoxLayout (topPanel, BoxLayout.X_AXIS);

		// The four columns are added in the order label, field, label, field, which makes two
		// side-by-side form halves.
		topPanel.add(firstPanel);
		topPanel.add(secondPanel);
		topPanel.add(thirdPanel);
		topPanel.add(fourthPanel);
		
		bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(viewPanel, "Center");
		bottomPanel.add(buttonPanel, "South");
		// The attachment buttons sit between the form columns and the preview and OK/cancel area.
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(topPanel,"North");
		mainPanel.add (buttn_panel,"Center");
		mainPanel.add(bottomPanel,"South");
		
		// Every column gets a 30-pixel top inset and side insets of 10 pixels on screens at least
		// 1024 wide, or 5 pixels on narrower ones.
		int interPanelGap = getinterPanelGap();
		firstPanel.setBorder(new EmptyBorder(new Insets(30,interPanelGap,10,interPanelGap)));
		secondPanel.setBorder(new EmptyBorder(new Insets(30,interPanelGap,10,interPanelGap)));
		thirdPanel.setBorder(new EmptyBorder(new Insets(30,interPanelGap,10,interPanelGap)));
		fourthPanel.setBorder(new EmptyBorder(new Insets(30,interPanelGap,10,interPanelGap)));
		bottomPanel.setBorder(new EmptyBorder(new Insets(10,interPanelGap,10,interPanelGap)));
		viewPanel.setBorder(new EmptyBorder(new Insets(0,20,0,20)));
		contType.setHorizontalAlignment(SwingConstants.LEFT);
		filename.setHorizontalAlignment(SwingConstants.LEFT);
		notification.setHorizontalAlignment(SwingConstants.LEFT);
		docType.setHorizontalAlignment(SwingConstants.LEFT);
		subject.setHorizontalAlignment(SwingConstants.LEFT);
		recipId.setHorizontalAlignment(SwingConstants.LEFT);
		recipType.setHorizontalAlignment(SwingConstants.LEFT);
		contId.setHorizontalAlignment(SwingConstants.LEFT);
		distList.setHorizontalAlignment(SwingConstants.LEFT);
		file_browse.setHorizontalAlignment(SwingConstants.LEFT);
		dist_browse.setHorizontalAlignment(SwingConstants.LEFT);
		
		filePanel.setComponentOrientation(co);
		distPanel.setComponentOrientation(co);
		buttonPanel.setComponentOrientation(co);
		topPanel.setComponentOrientation(co);
		firstPanel.setComponentOrientation(co);
		secondPanel.setComponentOrientation(co);
		thirdPanel.setComponentOrientation(co);
		fourthPanel.setComponentOrientation(co);
		file_name.setComponentOrientation(co);
		doc_type.setComponentOrientation(co);
		subj.setComponentOrientation(co);
		recip_id.setComponentOrientation(co);
		cont_id.setComponentOrientation(co);
		dist_list.setComponentOrientation(co);
		cont_type.setComponentOrientation(co);
		notifn.setComponentOrientation(co);
		recip_type.setComponentOrientation(co);
		viewArea.setComponentOrientation(co); 
		
		con.setBackground(Color.white);
		topPanel.setBackground(Color.white);
		firstPanel.setBackground(Color.white);
		secondPanel.setBackground(Color.white);
		thirdPanel.setBackground(Color.white);
		fourthPanel.setBackground(Color.white);
		filePanel.setBackground(Color.white);
		distPanel.setBackground(Color.white);
		buttonPanel.setBackground(Color.white);
		viewPanel.setBackground(Color.white);
		viewAreaPanel.setBackground(Color.white);
		viewButtonPanel.setBackground(Color.white);
		bottomPanel.setBackground(Color.white);
		mainPanel.setBackground(Color.white);
		con.add(mainPanel);
		// Turns the stored codes back into combo selections; for EDIFACT or X12 it clears and
		// greys out the fields those types don't use, the same steps actionPerformed runs when the
		// user picks these types.
		if(open)
		{
			System.out.println("IN THE OPEN BLOCK TO SET VALUES");
			if(scriptField.get("cont_type").toString().equals(I18NTemplate.getString("f")))
			cont_type.setSelectedItem(I18NTemplate.getString("freetext"));
			else
			if(scriptField.get("cont_type").toString().equals(I18NTemplate.getString("b")))
			cont_type.setSelectedItem(I18NTemplate.getString("binary"));
			else
			if(scriptField.get("cont_type").toString().equals(I18NTemplate.getString("e")))
			{
				cont_type.setSelectedItem(I18NTemplate.getString("edifact"));
				subj.setText("");
				subj.setBackground(Color.lightGray);
				subj.setEditable(false);
				recip_type.setEnabled(false);
				doc_type.setText("");
				doc_type.setBackground(Color.lightGray);
				doc_type.setEditable(false);
				recip_id.setText("");
				recip_id.setBackground(Color.lightGray);
				recip_id.setEnabled(false);
				dist_list.setText("");
				dist_list.setBackground(Color.lightGray);
				dist_list.setEnabled(false);
				dist_browse.setEnabled(false);
				cont_id.setText("");
				cont_id.setBackground(Color.lightGray);
				cont_id.setEnabled(false);
			}
			else
			if(scriptField.get("cont_type").toString().equals(I18NTemplate.getString("x")))
			{
				cont_type.setSelectedItem(I18NTemplate.getString("x12"));
				subj.setText("");
				subj.setBackground(Color.lightGray);
				subj.setEditable(false);
				recip_type.setEnabled(false);
				doc_type.setText("");
				doc_type.setBackground(Color.lightGray);
				doc_type.setEditable(false);
				recip_id.setText("");
				recip_id.setBackground(Color.lightGray);
				recip_id.setEnabled(false);
				dist_list.setText("");
				dist_list.setBackground(Color.lightGray);
				dist_list.setEnabled(false);
				dist_browse.setEnabled(false);
				cont_id.setText("");
				cont_id.setBackground(Color.lightGray);
				cont_id.setEnabled(false);
			}
			// The cast needs a String value; a missing filename entry leaves the field empty.
			file_name.setText((String)scriptField.get("filename"));
			// An unknown notification code falls back to no notification, like "n".
			if(scriptField.get("notifn") != null)
			{
				if(scriptField.get("notifn").toString().equals(I18NTemplate.getString("d")))
				notifn.setSelectedItem(I18NTemplate.getString("delivery"));
				else
				if(scriptField.get("notifn").toString().equals(I18NTemplate.getString("r")))
				notifn.setSelectedItem(I18NTemplate.getString("receipt"));
				else
				if(scriptField.get("notifn").toString().equals(I18NTemplate.getString("b")))
				notifn.setSelectedItem(I18NTemplate.getString("both"));
				else
				if(scriptField.get("notifn").toString().equals(I18NTemplate.getString("n")))
				notifn.setSelectedItem(I18NTemplate.getString("nonotifn"));
				else
				notifn.setSelectedItem(I18NTemplate.getString("nonotifn"));
			}
			if(scriptField.get("doc_type") != null)
			doc_type.setText((String)scriptField.get("doc_type"));
			if(scriptField.get("subj") != null)
			subj.setText((String)scriptField.get("subj"));
			if(scriptField.get("recip_id") != null)
			recip_id.setText((String)scriptField.get("recip_id"));
			if(scriptField.get("cont_id") != null)
			cont_id.setText((String)scriptField.get("cont_id"));
			// "d" means distribution list and "n" nickname file; the nickname case keeps recip_id
			// enabled, since both a recipient id and a nickname file are needed, while the
			// distribution case clears and disables recip_id.
			if(scriptField.get("recip_type") != null)
			{
				if(scriptField.get("recip_type").toString().equals(I18NTemplate.getString("d")))
				{
					recip_type.setSelectedItem(I18NTemplate.getString("distlist"));
					recip_id.setText("");
					recip_id.setBackground(Color.lightGray);
					recip_id.setEnabled(false);
					dist_list.setEnabled(true);
					dist_list.setText(scriptField.get("distList").toString());
				}
				else
				if(scriptField.get("recip_type").toString().equals(I18NTemplate.getString("n")))
				{				
					recip_type.setSelectedItem(I18NTemplate.getString("nicknamefile"));
					recip_id.setBackground(Color.white);
					recip_id.setEnabled(true);	
					dist_list.setEnabled(true);
					dist_list.setText(scriptField.get("Nnfile").toString());
				} 
				else
				{
					recip_type.setSelectedItem(I18NTemplate.getString("userid"));
				}
			}
		}
		// The hidden content stays in its preferred size, so the frame size comes from the
		// preferred size of the finished panels.
		setIconImage(imageicon.getImage());
		setResizable(false);
		// Both sizes are scaled down on screens smaller than 1024x768 and used unchanged
		// otherwise.
		int screenWidth = getPrefWidth ((int)topPanel.getPreferredSize().getWidth());
		int screenHeight = getPrefHeight ((int)mainPanel.getPreferredSize().getHeight());
		
		int locWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int locHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		// The frame gets 38 extra pixels of width and 40 of height around the content; on a
		// 1280x1024 screen with content 700x500, it is placed at x=(1280-700)/4=145,
		// y=(1024-500)/8=65.
		setSize(screenWidth+38, screenHeight+40);
		setLocation((locWidth-screenWidth)/4, (locHeight-screenHeight)/8);
		System.out.println("SendRequest ScreenWidth : "+ screenWidth);
		System.out.println("SendRequest ScreenHeight : "+ screenHeight);
		System.out.println("SendRequest LocWidth : "+ locWidth);
		System.out.println("SendRequest LocWidth : "+ locWidth);

		// On screens under 768 pixels high, pack replaces the setSize result with the layout's
		// preferred size.
		if(!highResolution())
			pack();
		
		setVisible(true);
	}
	
	/**
	 * Above a 1024-pixel screen width the width is kept; below it is scaled by width/1024, and the
	 * integer division truncates before round: 600 on an 800-wide screen gives 480000/1024 = 468.
	 */
	private int getPrefWidth (int calculatedWidth)
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		
		if (d.width >= 1024)
			return calculatedWidth;
		
		return java.lang.Math.round (calculatedWidth * d.width/1024);
	}
	
	/**
	 * Same scaling by screen height against 768; for example, 500 on a 600-high screen gives
	 * 300000/768 = 390.
	 */
	private int getPrefHeight (int calculatedHeight)
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		
		if (d.height >= 768)
			return calculatedHeight;
		
		return java.lang.Math.round (calculatedHeight * d.height/768);
	}
	
	/**
	 * Side inset for the form columns and bottom panel: 10 pixels for screens at least 1024 wide,
	 * else 5.
	 */
	private int	getinterPanelGap ()
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		
		if (d.width >= 1024)
			return 10;
		
		return 5;
	}
	
	/**
	 * True for screens at least 768 pixels high; the constructor skips pack in that case.
	 */
	private boolean	highResolution ()
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		
		if (d.height >= 768)
			return true;
		
		return false;
	} 
	
	/**
	 * 1 is the content file, 2 the distribution or nickname file and 3 the attachment field; other
	 * numbers do nothing. Each result is stored back so the chooser is reused.
	 */
	private void browseDisplay(int buttonNo){
		switch (buttonNo) {
		case 1:
			messageContentFileChooser = showFileChooser (file_name, messageContentFileChooser);
			break;

		case 2: 
			distributionListFileChooser = showFileChooser (dist_list, distributionListFileChooser);
			break;
		case 3: 
			attachmentFileChooser = showFileChooser (attachmentfile_field, attachmentFileChooser);
			break;
		}
	}
	
	/**
	 * Only a new chooser is seeded, from the field's current text or the working directory when
	 * the field is empty; a reused chooser keeps its own last selection. The field changes only
	 * when the user approves with a file selected, and the chooser is returned so the caller can
	 * cache it.
	 */
	private JFileChooser showFileChooser (JTextField textField, JFileChooser fileChooser){
		
		if (fileChooser == null) {
			String currentFile = textField.getText();
			if (currentFile == null || currentFile.equals("")) {
				currentFile = System.getProperty("user.dir");
			}
			File file = new File(currentFile);
			fileChooser = new JFileChooser();
			fileChooser.setSelectedFile(file);	
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setDialogTitle(I18NTemplate.getString("filedialogtitle"));
		}

		int i = fileChooser.showOpenDialog(this);
		File path = fileChooser.getSelectedFile();

		if (path != null && (i == JFileChooser.APPROVE_OPTION)) {
			textField.setText(path.getAbsolutePath());
		}
		
		return fileChooser;
	}
	
	/**
	 * Builds the same map as the OK branch, with the command from the "submitcommand" resource,
	 * and shows the resulting script in viewArea without writing a file. Unlike OK, it applies no
	 * length limits and adds no "attachment" flag; an empty file name gives a warning instead.
	 */
	private void viewDisplay(){
		if(!(file_name.getText().equals(""))){
		Map ht = new HashMap();
		boolean track = true;
		ht.put("Command", I18NTemplate.getString("submitcommand"));
			// Each combo label turns into its one-letter code, for example free text into the "f"
			// resource value; the constructor's open block maps these codes back.
			if(cont_type.getSelectedItem().equals(I18NTemplate.getString("freetext")))
			ht.put("cont_type", I18NTemplate.getString("f"));
			else
			if(cont_type.getSelectedItem().equals(I18NTemplate.getString("binary")))
			ht.put("cont_type", I18NTemplate.getString("b"));
			else 
			if(cont_type.getSelectedItem().equals(I18NTemplate.getString("edifact")))
			ht.put("cont_type", I18NTemplate.getString("e"));
			else
			if(cont_type.getSelectedItem().equals(I18NTemplate.getString("x12")))
			ht.put("cont_type", I18NTemplate.getString("x"));
			
			ht.put("filename", file_name.getText());

			if(notifn.getSelectedItem().equals(I18NTemplate.getString("delivery")))
			ht.put("notifn", I18NTemplate.getString("d"));
			else
			if(notifn.getSelectedItem().equals(I18NTemplate.getString("receipt")))
			ht.put("notifn", I18NTemplate.getString("r"));
			else
			if(notifn.getSelectedItem().equals(I18NTemplate.getString("both")))
			ht.put("notifn", I18NTemplate.getString("b"));
			else
			if(notifn.getSelectedItem().equals(I18NTemplate.getString("nonotifn")))
			ht.put("notifn", I18NTemplate.getString("n"));
			
			// Optional fields join the map only when they are enabled and not empty, so cleared
			// EDIFACT/X12 fields are left out.
			if(doc_type.isEnabled())
				if(!(doc_type.getText().equals(""))){
				ht.put("doc_type", doc_type.getText());
			}
			if(subj.isEnabled())
				if(!(subj.getText().equals(""))){
				ht.put("subj", subj.getText());
			}
			// For a nickname file the nickname case and the user-id case both match, so both
			// dist_list and recip_id are required and two warnings can appear; any missing value
			// sets track false, which suppresses the preview.
			if(recip_type.isEnabled())
			{
				if(recip_type.getSelectedItem().equals(I18NTemplate.getString("nicknamefile"))){
					ht.put("recip_type", I18NTemplate.getString("n"));
					if(dist_list.getText().equals("")){
						track = false;
						JOptionPane.showMessageDialog(this, I18NTemplate.getString("message36"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
					}else{
						ht.put("Nnfile", dist_list.getText());
					}
				}
				if(recip_type.getSelectedItem().equals(I18NTemplate.getString("distlist"))){
					ht.put("recip_type", I18NTemplate.getString("d"));
					if(dist_list.getText().equals("")){
						track = false;
						JOptionPane.showMessageDialog(this, I18NTemplate.getString("message37"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
					}else{
						ht.put("distList", dist_list.getText());
					}
				}
				if(recip_type.getSelectedItem().equals(I18NTemplate.getString("useridcombo")) || recip_type.getSelectedItem().equals(I18NTemplate.getString("nicknamefile"))){
					if(recip_id.getText().equals("")){
						track = false;
						JOptionPane.showMessageDialog(this, I18NTemplate.getString("message38"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
					}else{
						ht.put("recip_id", recip_id.getText());
					}
				}
			}
			if(cont_id.isEnabled())
				if(!(cont_id.getText().equals(""))){
				ht.put("cont_id", cont_id.getText());
			}
			// Entries are joined with a trailing comma that is cut off afterwards: "a.txt" and
			// "b.txt" become "a.txt,b.txt,", then "a.txt,b.txt".
			int size = attachfile_list.getModel().getSize();
			Trace.write(" Number Of AttachdFiles "+size);
			if (size!=0)
			{
				String attachedFilelist ="";
				for (int i=0;i<size;i++)
				{
					Object valueval = model.getElementAt(i);
					System.out.println (" Values in Model "+valueval.toString());
					String attchfile = valueval.toString(); 
					attachedFilelist = attachedFilelist + attchfile + ",";
				}
				attachedFilelist = attachedFilelist.substring(0,attachedFilelist.length()-1);
				Trace.write(" allAttachdFiles "+attachedFilelist);
				ht.put("attachment_files",attachedFilelist);
			}
			
			if(track){
			viewArea.setText(createScript(ht));	
			}
		}else{
			JOptionPane.showMessageDialog(this, I18NTemplate.getString("message39"),
						I18NTemplate.getString("warningtitle"), 
						JOptionPane.WARNING_MESSAGE, imageicon);
		}
		
	} 
	
	
	/**
	 * All script formatting is left to I18NTemplate.createScript; both the preview and the OK
	 * write go through here.
	 */
	private String createScript(Map ht) 
	{	
		return I18NTemplate.createScript (ht);
	}
		
	/**
	 * Each source is checked with its own if statement instead of else-if, so only the branch
	 * whose component fired does anything.
	 */
	public void actionPerformed(ActionEvent ave) {
		
		if(ave.getSource().equals(cont_type))
		{
			// EDIFACT and X12 clear and grey out subject, document type, recipient id,
			// distribution list and content id, and strip every mouse listener from the
			// distribution browse label, so clicking it no longer opens a chooser. Subject and
			// document type are made read-only rather than disabled, so they stay out of the
			// script only because their text is now empty.
			if(cont_type.getSelectedItem().equals(I18NTemplate.getString("edifact")) || cont_type.getSelectedItem().equals(I18NTemplate.getString("x12"))){
				subj.setText("");
				subj.setBackground(Color.lightGray);
				subj.setEditable(false);
				recip_type.setEnabled(false);
				doc_type.setText("");
				doc_type.setBackground(Color.lightGray);
				doc_type.setEditable(false);
				recip_id.setText("");
				recip_id.setBackground(Color.lightGray);
				recip_id.setEnabled(false);
				dist_list.setText("");
				dist_list.setBackground(Color.lightGray);
				dist_list.setEnabled(false);
				dist_browse.setEnabled(false);
				MouseListener[] ml = dist_browse.getListeners(MouseListener.class);
				for(int i=0;i<ml.length;i++){
					dist_browse.removeMouseListener(ml[i]);
				}
				cont_id.setText("");
				cont_id.setBackground(Color.lightGray);
				cont_id.setEnabled(false);
			}else{
				subj.setEditable(true);
				subj.setBackground(Color.white);
				recip_type.setEnabled(true);
				recip_type.setSelectedItem("User Id");
				doc_type.setBackground(Color.white);
				doc_type.setEditable(true);
				recip_id.setEnabled(true);
				recip_id.setBackground(Color.white);
				cont_id.setEnabled(true);
				cont_id.setBackground(Color.white);
			}
		}
		if(ave.getSource().equals(recip_type))
		{
			// Distribution list clears and disables recip_id and enables dist_list and its browse
			// label; the click handler is attached only while the label holds at most one mouse
			// listener.
			if(recip_type.getSelectedItem().equals(I18NTemplate.getString("distlist"))){		
				recip_id.setText("");
				recip_id.setBackground(Color.lightGray);
				recip_id.setEnabled(false);
				dist_list.setEnabled(true);
				dist_list.setBackground(Color.white);
				dist_browse.setEnabled(true);
				MouseListener[] ml = dist_browse.getListeners(MouseListener.class);
				if(ml.length <=1){
					dist_browse.addMouseListener(new MouseAdapter(){
						public void mouseEntered(MouseEvent me){
							SendRequest.this.dist_browse.setIcon(bimg);
						}
						public void mouseExited(MouseEvent me){
							SendRequest.this.dist_browse.setIcon(bimg1);
						} 
						public void mouseClicked(MouseEvent me){
							SendRequest.this.browseDisplay(2);
						}
					});
				}
			}else if(recip_type.getSelectedItem().equals(I18NTemplate.getString("nicknamefile"))){ 
				recip_id.setBackground(Color.white);
				recip_id.setEnabled(true);
				dist_list.setEnabled(true);
				dist_list.setBackground(Color.white);
				dist_browse.setEnabled(true);
				MouseListener[] ml = dist_browse.getListeners(MouseListener.class);
				if(ml.length <=1){
					dist_browse.addMouseListener(new MouseAdapter(){
						public void mouseEntered(MouseEvent me){
							SendRequest.this.dist_browse.setIcon(bimg);
						}
						public void mouseExited(MouseEvent me){
							SendRequest.this.dist_browse.setIcon(bimg1);
						} 
						public void mouseClicked(MouseEvent me){
							SendRequest.this.browseDisplay(2);
						}
					});
				}				
			}else {
				recip_id.setEnabled(true);
				recip_id.setBackground(Color.white);
				dist_list.setEnabled(false);
				dist_list.setBackground(Color.lightGray);
				dist_browse.setEnabled(false);
				MouseListener[] ml = dist_browse.getListeners(MouseListener.class);
				for(int i=0;i<ml.length;i++){
					dist_browse.removeMouseListener(ml[i]);
				}
			}
		}
		
		// Cancel closes the frame without writing anything.
		if(ave.getSource().equals(exit))
		{
			dispose();
		}
		
		if(ave.getSource().equals (add))
		{
			Trace.write (" Inside SendRequest Add Action ");
			
			String value=attachmentfile_field.getText().trim();
			String filenametextvalue =file_name.getText().trim();
			// Field text equal to "null" counts as no content file, and a warning is shown in that
			// case.
			if ((!filenametextvalue.equals("null")) && (!filenametextvalue.equals(""))){
			// bare file names without a directory part are compared as they are
			String filenamevalue = filenametextvalue.substring(filenametextvalue.lastIndexOf(File.separator) + 1);
			if(value.equals("")||value==null)
			{
				JOptionPane.showMessageDialog(this,I18NTemplate.getString("message72"),
				I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		    }
		    else{
			    int size = attachfile_list.getModel().getSize();
				Trace.write(" Size of Attached Files "+size);
				// Names are compared by the part after the last File.separator, so "/a/order.txt"
				// and "/b/order.txt" clash: a file with the content file's name is rejected, and
				// so is one whose name is already in the list.
				String filetobeadded = value.substring(value.lastIndexOf(File.separator) + 1);
				Trace.write (" File to be attached "+filetobeadded);
				if (filenamevalue.equals(filetobeadded))
				{
					JOptionPane.showMessageDialog(this,I18NTemplate.getString("message75"),
    				I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
					return;
				}
			
				if (size!= 0)
				{
					boolean flag = true;
					for (int i=0;i<size;i++)
					{
						Object valueval = model.getElementAt(i);
						String attchfile = valueval.toString(); 
						Trace.write (" Attached File Path "+attchfile);
						String filename = attchfile.substring(attchfile.lastIndexOf(File.separator) + 1);
						Trace.write (" Attached File Name "+filename);
						if(filename.equals(filetobeadded))
						{
							flag = false;
						}
					}
						if(flag)
					{
			  			// Only a successful add clears the attachment field; after a rejection the
			  			// text stays for correction.
			  			model.addElement(value);
						attachmentfile_field.setText ("");
		    		}
		    		else
		    		{
						JOptionPane.showMessageDialog(this,I18NTemplate.getString("message73"),
	    				I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		    		}
				}
				else
				{
			 		model.addElement(value);
					attachmentfile_field.setText("");
				}
    		}
    		} else {
    					JOptionPane.showMessageDialog(this,I18NTemplate.getString("message74"),
	    				I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
    		}
    	}
		
		if(ave.getSource().equals (delete))
		{
			Trace.write (" Inside SendRequest delete Action Method ");
			// getSelectedIndex gives -1 when nothing is selected, which shows a warning and leaves
			// the list unchanged.
			int i = attachfile_list.getSelectedIndex();
			if (i<0)
			{
				JOptionPane.showMessageDialog(this,I18NTemplate.getString("message71"),
    			I18NTemplate.getString("warningtitle"), 
				JOptionPane.WARNING_MESSAGE, imageicon);
			}
			else
			{
				model.removeElementAt(i);
			}
		}
		
		if(ave.getSource().equals (ok))
		{
			Trace.write (" Inside SendRequest Ok Action Method ");
			// An empty content file name shows the same warning as the preview and writes nothing.
			if (!(file_name.getText().equals("")))
			{
				try
				{
					// Lengths are measured after trimming and checked against limits parsed from
					// resource strings; checks run in the order document type, subject, content
					// id, and the first one over its limit warns and returns with the dialog still
					// open. A limit that isn't numeric throws NumberFormatException, which the
					// generic catch below only prints.
					int docvalue = doc_type.getText().trim().length();
					int subjvalue = subj.getText().trim().length();
					int contvalue = cont_id.getText().trim().length();
					int docmentmaxvalue = Integer.parseInt(I18NTemplate.getString("documentlength"));
					int contentidmaxvalue = Integer.parseInt(I18NTemplate.getString("contentidlength"));
					int subjmaxvalue = Integer.parseInt(I18NTemplate.getString("subjectlength"));
					if (docvalue > docmentmaxvalue)
					{
						JOptionPane.showMessageDialog(this,I18NTemplate.getString("message76"),
	    				I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
	    				return;
					}
					if (subjvalue > subjmaxvalue)
					{
						JOptionPane.showMessageDialog(this,I18NTemplate.getString("message78"),
	    				I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
	    				return;
					}
					if (contvalue > contentidmaxvalue)
					{
						JOptionPane.showMessageDialog(this,I18NTemplate.getString("message77"),
	    				I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
	    				return;
					}
					
					Map ht = new HashMap();
					boolean track = true;
					// Unlike the preview, the command here is the literal "Submit".
					ht.put("Command", "Submit");
					
						if(cont_type.getSelectedItem().equals(I18NTemplate.getString("freetext")))
						ht.put("cont_type", I18NTemplate.getString("f"));
						else
						if(cont_type.getSelectedItem().equals(I18NTemplate.getString("binary")))
						ht.put("cont_type", I18NTemplate.getString("b"));
						else 
						if(cont_type.getSelectedItem().equals(I18NTemplate.getString("edifact")))
						ht.put("cont_type", I18NTemplate.getString("e"));
						else
						if(cont_type.getSelectedItem().equals(I18NTemplate.getString("x12")))
						ht.put("cont_type", I18NTemplate.getString("x"));
						
						ht.put("filename", file_name.getText());
						
						if(notifn.getSelectedItem().equals(I18NTemplate.getString("delivery")))
						ht.put("notifn", I18NTemplate.getString("d"));
						else 
						if(notifn.getSelectedItem().equals(I18NTemplate.getString("receipt")))
						ht.put("notifn", I18NTemplate.getString("r"));
						else
						if(notifn.getSelectedItem().equals(I18NTemplate.getString("both")))
						ht.put("notifn", I18NTemplate.getString("b"));
						else
						if(notifn.getSelectedItem().equals(I18NTemplate.getString("nonotifn")))
						ht.put("notifn", I18NTemplate.getString("n"));
						
						if(doc_type.isEnabled())
							if(!(doc_type.getText().equals(""))){
							ht.put("doc_type", doc_type.getText());
						}
						if(subj.isEnabled())
							if(!(subj.getText().equals(""))){
							ht.put("subj", subj.getText());
						}
						if(recip_type.isEnabled())
						{
						
							if(recip_type.getSelectedItem().equals(I18NTemplate.getString("nicknamefile"))){
								ht.put("recip_type", I18NTemplate.getString("n"));
								if(dist_list.getText().equals("")){
									track = false;
									JOptionPane.showMessageDialog(this, I18NTemplate.getString("message36"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
								}else{
									ht.put("Nnfile", dist_list.getText());
								}
							}
							if(recip_type.getSelectedItem().equals(I18NTemplate.getString("distlist"))){
								ht.put("recip_type", I18NTemplate.getString("d"));
								if(dist_list.getText().equals("")){
									track = false;
									JOptionPane.showMessageDialog(this, I18NTemplate.getString("message37"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
								}else{
									ht.put("distList", dist_list.getText());
								}
							}
							if(recip_type.getSelectedItem().equals(I18NTemplate.getString("useridcombo")) || recip_type.getSelectedItem().equals(I18NTemplate.getString("nicknamefile"))){
								if(recip_id.getText().equals("")){
									track = false;
									JOptionPane.showMessageDialog(this, I18NTemplate.getString("message38"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
								}else{
									ht.put("recip_id", recip_id.getText());
								}
							}
						}
						if(cont_id.isEnabled())
							if(!(cont_id.getText().equals(""))){
							ht.put("cont_id", cont_id.getText());
						}
						// When any files are attached, the map also gets "attachment" set to
						// "true" next to the comma-joined paths; with no attachments neither key
						// is added.
						int size = attachfile_list.getModel().getSize();
						Trace.write(" Number AttachdFiles "+size);
						String allAttachdFiles ="";
						String fileAttached ="true";
						
						if (size != 0)
						{
							// the list is rebuilt on every attempt, so start without a separator
							firstentry = true;
							for (int i=0;i<size;i++)
							{
								Object valueval = model.getElementAt(i);
								String attchfile = valueval.toString();
								if(firstentry){
									allAttachdFiles = allAttachdFiles + attchfile ;
									firstentry=false;
								}
								else
								{
									allAttachdFiles = allAttachdFiles + "," ;
									allAttachdFiles = allAttachdFiles + attchfile;
								}
									Trace.write (" allAttachdFiles before putting into hastable"+allAttachdFiles);
							}
								ht.put("attachment_files",allAttachdFiles);
								ht.put("attachment",fileAttached);
						}
					
					// The script overwrites the profile's input script file (append is false) and
					// the frame closes only after a successful write; a missing-field warning
					// keeps the frame open with nothing written.
					if(track){
						out =  new PrintStream(new FileOutputStream(profile.getInputScriptPath(), false));
						out.println(createScript(ht));
						out.close();
						dispose();
					}
				}
				catch(FileNotFoundException fnfe)
				{
					// A path that can't be opened is only printed, and the frame stays open so the
					// user can try again.
					fnfe.printStackTrace();
					System.out.println(fnfe);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					System.out.println(e);
				}
			}else{
				JOptionPane.showMessageDialog(this, I18NTemplate.getString("message39"),
							I18NTemplate.getString("warningtitle"), 
							JOptionPane.WARNING_MESSAGE, imageicon);
			}
	
		}
	}
}
