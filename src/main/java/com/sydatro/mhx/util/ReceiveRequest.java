/*
 * Builds a Swing form that gathers filters for a retrieve command and turns them into a Properties
 * map of short codes. The filters cover a target file, several text criteria, a start and end
 * date-time, and location, sort, mail type, content type, split, rename and destroy options. The
 * constructor lays out four columns of labels and inputs. When open is true, it refills them from
 * a saved map by turning each stored code back into its localized combo label. The view-script
 * link and the OK button run the same validation and code mapping. The link prints the resulting
 * script text in a read-only area, while OK passes the map to MHAccessScriptHelper to write at the
 * profile's input script path and closes the window when that call reports success.
 */
package com.sydatro.mhx.util;

import com.sydatro.base.util.DateUtil;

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
import java.io.File;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The frame is its own ActionListener for the split combo and both buttons, so actionPerformed
 * tells them apart by event source. Mouse clicks on the browse and view-script labels go through
 * anonymous MouseAdapters instead.
 */
public class ReceiveRequest extends JFrame implements ActionListener {
	private Container con;
	/**
	 * labelGrid and labelComboGrid each hold eight rows, matching the eight labels added to
	 * firstPanel and thirdPanel. fieldGrid is shared by secondPanel and fourthPanel, which each
	 * get eight inputs. dateGrid is shared by the file row and both date rows.
	 */
	private GridLayout labelGrid, fieldGrid, dateGrid,labelComboGrid;
	/**
	 * The images come in normal and rollover pairs: bimg1/bimg for browse, bimg2/bimg4 for OK,
	 * bimg3/bimg5 for cancel and bimg6/bimg7 for view script. imageicon is the frame icon and is
	 * also passed to every warning dialog.
	 */
	private ImageIcon  imageicon,bimg, bimg1 ,bimg2,bimg3,bimg4,bimg5,bimg6,bimg7;
	private JPanel filePanel,viewAreaPanel,viewButtonPanel,viewPanel, mainPanel,buttonPanel,bottomPanel, startDatePanel, endDatePanel;
	private JPanel firstPanel, secondPanel,thirdPanel,fourthPanel, topPanel;
	/**
	 * viewButton is a JLabel, not a JButton, so it fires no ActionEvent. Its click is handled by a
	 * MouseAdapter that calls viewDisplay.
	 */
	private JLabel filename, senderId, docType, subject, msgId, startDt, endDt, contId, contType, location, mailType,split,sortOrder,sortField,destroy,viewButton;
	private JLabel file_browse;
	private JTextField file_name, sender_id, doc_type, subj, cont_id, msg_id;
	private JComboBox cont_type, loc, mail_type, split_option,sort_order,sort_field,destroy_option;
    /**
     * These twelve combos come from I18NTemplate factory methods. The validation code treats the
     * literal items dd, MM, yyyy, HH, mm and ss as meaning the part was not chosen.
     */
    private JComboBox start_date, end_date, start_month, end_month, start_year, end_year, start_hour, end_hour, start_minutes, end_minutes, start_seconds, end_seconds;
    private JButton ok, exit;
    private JFileChooser fileChooser;	
    private JTextArea viewArea;
	/**
	 * These strings are scratch state shared by viewDisplay and actionPerformed and are
	 * overwritten on each run. The *_final date values keep their old contents between runs, but
	 * they are only read when the matching dateSel flag was set true in the same run.
	 */
	private String  start_date_final, start_date_str, start_month_str, start_year_str, start_time_final, start_hour_str, start_minutes_str, start_seconds_str, end_date_final, end_date_str, end_month_str, end_year_str, end_time_final, end_hour_str, end_minutes_str, end_seconds_str;
	/**
	 * Supplies the output path through getInputScriptPath when OK writes the script. It is not
	 * used anywhere else here.
	 */
	private Profile profile;
	/**
	 * The rename combo is meaningful only when split is set to yes. actionPerformed keeps it
	 * disabled and reset to its first item otherwise.
	 */
	private JLabel renameOptionLabel=null;
	private JComboBox renameOptionCombo=null;
	
	
	/**
	 * Builds no components and leaves every field null. Only the three-argument constructor
	 * produces a usable window.
	 */
	public ReceiveRequest(){
	}

	/**
	 * Builds the whole form, optionally fills it from scriptField when open is true, sizes and
	 * places the frame, and then shows it with setVisible(true). The caller does not need to
	 * display it. scriptField is read only when open is true.
	 */
	public ReceiveRequest(Profile profile, Properties scriptField, boolean open) {
		this.profile = profile;
		con = getContentPane();
		imageicon = new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));
		setTitle(I18NTemplate.getString("receivetitle"));
		
		//Showing the Elements horizontally symmetrical if it is a Right to left language 
		ComponentOrientation co= ComponentOrientation.getOrientation(I18NTemplate.currentLocale);
		boolean orientation=co.isLeftToRight();
				
		bimg = new ImageIcon(MhxHome.getImageResource("butt_browse_ov.gif"));
		bimg1 = new ImageIcon(MhxHome.getImageResource("butt_browse.gif"));
		bimg2 = new ImageIcon(MhxHome.getImageResource("butt_ok.gif"));
		bimg3 = new ImageIcon(MhxHome.getImageResource("butt_cancel.gif"));
		bimg4 = new ImageIcon(MhxHome.getImageResource("butt_ok_ov.gif"));
		bimg5 = new ImageIcon(MhxHome.getImageResource("butt_cancel_ov.gif"));
		bimg6 = new ImageIcon(MhxHome.getImageResource("butt_view_script.gif"));
		bimg7 = new ImageIcon(MhxHome.getImageResource("butt_view_script_ov.gif"));
		
		// Each label column has exactly eight entries and so does each input column. Adding a row
		// to one side without changing the row count to nine would wrap the components out of line
		// with their labels.
		labelGrid = new GridLayout(8,1);
		labelGrid.setHgap(4);
		labelGrid.setVgap(16);

		labelComboGrid = new GridLayout(8,1);
		labelComboGrid.setHgap(4);
		labelComboGrid.setVgap(16);
		
		fieldGrid = new GridLayout(8,1);
		fieldGrid.setHgap(4);
		fieldGrid.setVgap(8);
		
		// Because the row count is nonzero, GridLayout ignores the column count of 2. The six date
		// and time combos added later therefore sit in a single row of six equal cells.
		dateGrid = new GridLayout(1,2);
		dateGrid.setHgap(4);

		firstPanel = new JPanel(labelGrid);
		secondPanel = new JPanel(fieldGrid);
		thirdPanel = new JPanel(labelComboGrid);
		// fourthPanel reuses the same GridLayout instance as secondPanel, so changing fieldGrid's
		// gaps changes both columns at once.
		fourthPanel = new JPanel(fieldGrid);
		filename = new JLabel(I18NTemplate.getString("filename"));
		firstPanel.add(filename);
		// filePanel is added to secondPanel as its first row before its own children are added.
		// The text field and browse label are inserted later, in an order set by the layout
		// orientation.
		filePanel = new JPanel(dateGrid);
		secondPanel.add(filePanel);
		file_name = new JTextField(10);
		// The browse label swaps to its rollover image on mouse enter and back on exit, and a
		// click opens the file chooser.
		file_browse = new JLabel(bimg1);
		file_browse.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent me)
			{	
				file_browse.setIcon(bimg);
			}
			public void mouseExited(MouseEvent me)
			{	
				file_browse.setIcon(bimg1);
			}
			public void mouseClicked(MouseEvent me) {
				browseDisplay();
			}
		});
		senderId = new JLabel(I18NTemplate.getString("senderid"));
		firstPanel.add(senderId);
		sender_id = new JTextField(10);
		secondPanel.add(sender_id);
		docType = new JLabel(I18NTemplate.getString("doctype"));
		firstPanel.add(docType);
		doc_type = new JTextField(10);
		secondPanel.add(doc_type);
		subject = new JLabel(I18NTemplate.getString("subject"));
		firstPanel.add(subject);
		subj = new JTextField(10);
		secondPanel.add(subj);
		contId = new JLabel(I18NTemplate.getString("contentid"));
		firstPanel.add(contId);
		cont_id = new JTextField(10);
		secondPanel.add(cont_id);
		msgId = new JLabel(I18NTemplate.getString("messageid"));
		firstPanel.add(msgId);
		msg_id = new JTextField(10);
		secondPanel.add(msg_id);
		startDt = new JLabel(I18NTemplate.getString("startdate"));
		firstPanel.add(startDt);
		startDatePanel = new JPanel(dateGrid);
		// Start date, month, year, hour, minute and second are separate combos, added in that
		// order into one row.
		start_date = I18NTemplate.getDate(); 
		start_month = I18NTemplate.getMonth();
		start_year  = I18NTemplate.getYear(); 
		start_hour	 = I18NTemplate.getHour();
		start_minutes = I18NTemplate.getMinutes();
		start_seconds = I18NTemplate.getSeconds();
		
		startDatePanel.add(start_date);
		startDatePanel.add(start_month);
		startDatePanel.add(start_year);
		startDatePanel.add(start_hour);
		startDatePanel.add(start_minutes);
		startDatePanel.add(start_seconds);
		secondPanel.add(startDatePanel);
		endDt = new JLabel(I18NTemplate.getString("enddate"));
		firstPanel.add(endDt);
		endDatePanel = new JPanel(dateGrid);
		end_date = I18NTemplate.getDate(); 
		end_month = I18NTemplate.getMonth();
		end_year  = I18NTemplate.getYear(); 
		end_hour	 = I18NTemplate.getHour(); 
		end_minutes  = I18NTemplate.getMinutes(); 
		end_seconds = I18NTemplate.getSeconds();

		endDatePanel.add(end_date);
		endDatePanel.add(end_month);
		endDatePanel.add(end_year);
		endDatePanel.add(end_hour);
		endDatePanel.add(end_minutes);
		endDatePanel.add(end_seconds);
		secondPanel.add(endDatePanel);
		
		// The sort_order items none, ascending and descending map to no key, the code a and the
		// code d when the script is built.
		sortOrder = new JLabel(I18NTemplate.getString("sortorder"));
		thirdPanel.add(sortOrder);
		sort_order= new JComboBox();
		sort_order.addItem(I18NTemplate.getString("none"));
		sort_order.addItem(I18NTemplate.getString("ascending"));
		sort_order.addItem(I18NTemplate.getString("descending"));
		sort_order.setEditable(false);
		fourthPanel.add(sort_order);
		
		sortField = new JLabel(I18NTemplate.getString("sortfield"));
		thirdPanel.add(sortField);
		// This item list must stay in step with two mapping chains: the sfl chain in the open
		// block and the sfl chain in both build paths. A label added here without a mapping adds
		// no sfl key when selected.
		sort_field= new JComboBox();
		sort_field.addItem(I18NTemplate.getString("none"));
		sort_field.addItem(I18NTemplate.getString("state"));
		sort_field.addItem(I18NTemplate.getString("status"));
		sort_field.addItem(I18NTemplate.getString("useridcombo"));
		sort_field.addItem(I18NTemplate.getString("subjectcombo"));
		sort_field.addItem(I18NTemplate.getString("locationcombo"));
		sort_field.addItem(I18NTemplate.getString("filepath"));
		sort_field.addItem(I18NTemplate.getString("mailtypecombo"));
		sort_field.addItem(I18NTemplate.getString("senderidcombo"));
		sort_field.addItem(I18NTemplate.getString("contentidcombo"));
		sort_field.addItem(I18NTemplate.getString("messageidcombo"));
		sort_field.addItem(I18NTemplate.getString("submitdate"));
		sort_field.addItem(I18NTemplate.getString("contenttypecombo"));
		sort_field.addItem(I18NTemplate.getString("deliverydate"));
		sort_field.addItem(I18NTemplate.getString("fetcheddate"));
		sort_field.addItem(I18NTemplate.getString("restoredate"));
		sort_field.addItem(I18NTemplate.getString("archievedate"));
		sort_field.addItem(I18NTemplate.getString("messagesize"));
		sort_field.addItem(I18NTemplate.getString("reasoncode"));
		sort_field.addItem(I18NTemplate.getString("doctypecombo"));
		sort_field.addItem(I18NTemplate.getString("notifnrequest"));
		fourthPanel.add(sort_field);
		
		mailType = new JLabel(I18NTemplate.getString("mailtype"));
		thirdPanel.add(mailType);
		// The mail_type first item all has no code. When it is selected, no mail_type key is
		// written, and the other five labels map to the codes one to five.
		mail_type = new JComboBox();
		mail_type.addItem(I18NTemplate.getString("all"));
		mail_type.addItem(I18NTemplate.getString("normal"));
		mail_type.addItem(I18NTemplate.getString("receiptnotifn"));
		mail_type.addItem(I18NTemplate.getString("deliverynotifn"));
		mail_type.addItem(I18NTemplate.getString("nonreceiptnotifn"));
		mail_type.addItem(I18NTemplate.getString("nondeliverynotifn"));

		mail_type.setEditable(false);
		fourthPanel.add(mail_type);		
				
		contType = new JLabel(I18NTemplate.getString("contenttype"));
		thirdPanel.add(contType);
		// As with mail type, the leading all item writes no cont_type key. The other four labels
		// map to single-letter codes.
		cont_type = new JComboBox();
		cont_type.addItem(I18NTemplate.getString("all"));
		cont_type.addItem(I18NTemplate.getString("x12"));
		cont_type.addItem(I18NTemplate.getString("binary"));
		cont_type.addItem(I18NTemplate.getString("edifact"));
		cont_type.addItem(I18NTemplate.getString("freetext"));

		cont_type.setEditable(false);
		fourthPanel.add(cont_type);
		split = new JLabel(I18NTemplate.getString("split"));
		thirdPanel.add(split);
		// The first item none means the split option is not set. Only yes and no produce a split
		// key.
		split_option = new JComboBox();
		split_option.addItem(I18NTemplate.getString("none"));		
		split_option.addItem(I18NTemplate.getString("yes"));
		split_option.addItem(I18NTemplate.getString("no"));
		split_option.setEditable(false);
		// Registering this frame as the listener makes each selection change re-run the
		// rename-combo gating in actionPerformed.
		split_option.addActionListener(this);
		fourthPanel.add(split_option);
		
		renameOptionLabel = new JLabel(I18NTemplate.getString("renamedownloadfile"));
		thirdPanel.add(renameOptionLabel);
		renameOptionCombo = new JComboBox();
		renameOptionCombo.addItem(I18NTemplate.getString("none"));
		renameOptionCombo.addItem(I18NTemplate.getString("subjectcombo"));
		renameOptionCombo.addItem(I18NTemplate.getString("contentidcombo"));
		renameOptionCombo.addItem(I18NTemplate.getString("messageidcombo"));
		renameOptionCombo.setEditable(false);
		// split_option was just created with none as its first, selected item, so this expression
		// is false and the rename combo starts disabled.
		renameOptionCombo.setEnabled(((split_option!=null)&&(split_option.getSelectedItem().equals(I18NTemplate.getString("yes")))));
		fourthPanel.add(renameOptionCombo);
		
		destroy = new JLabel(I18NTemplate.getString("destroy"));
		thirdPanel.add(destroy);
		destroy_option = new JComboBox();
		destroy_option.addItem(I18NTemplate.getString("none"));
		destroy_option.addItem(I18NTemplate.getString("yes"));
		destroy_option.addItem(I18NTemplate.getString("no"));
		destroy_option.setEditable(false);
		fourthPanel.add(destroy_option);
		
		location = new JLabel(I18NTemplate.getString("location"));
		thirdPanel.add(location);
		// loc has no neutral item, so one of its two labels is always selected and a loc code is
		// always written to the map.
		loc = new JComboBox();
		loc.addItem(I18NTemplate.getString("inbox"));
		loc.addItem(I18NTemplate.getString("archieve"));		
		loc.setEditable(false);
		fourthPanel.add(loc);
		
		// For a left-to-right locale the text field comes before the browse label. For a
		// right-to-left locale the two are swapped, mirroring the row.
		if(orientation){			
			filePanel.add(file_name);
			filePanel.add(file_browse);
		}else{
			filePanel.add(file_browse);	
			filePanel.add(file_name);
		}

		viewPanel = new JPanel(new GridLayout(2,1));

		viewAreaPanel = new JPanel(new BorderLayout());
		// The read-only three-row area holds the script text that viewDisplay generates. It never
		// scrolls vertically, and long lines get a horizontal scrollbar.
		viewArea = new JTextArea(3,20);
		viewArea.setEditable(false);
		JScrollPane viewPane = new JScrollPane(viewArea,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		viewPane.setVisible(true);
		viewAreaPanel.add(viewPane,"Center");
		viewButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		viewButton = new JLabel(bimg6);
		viewButton.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		viewButtonPanel.add(viewButton);
		// The view-script label swaps between bimg6 and bimg7 on hover, and a click runs
		// viewDisplay. That builds the same map as OK but only displays it.
		viewButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent me)
			{	
				viewButton.setIcon(bimg7);
			}
			public void mouseExited(MouseEvent me)
			{	
				viewButton.setIcon(bimg6);
			}
			public void mouseClicked(MouseEvent me) {
				viewDisplay();
			}
		});
		viewPanel.add(viewAreaPanel);
		viewPanel.add(viewButtonPanel);
							
		// Both buttons send ActionEvents to this frame. Rollover icons replace the default pressed
		// look, and the empty borders give a four-pixel margin.
		buttonPanel = new JPanel();
		ok = new JButton(bimg2);
		ok.setBorder(new EmptyBorder(new Insets(4,4,4,4)));
		ok.setBackground(Color.white);
		ok.addActionListener(this);
		ok.setRolloverIcon(bimg4);
		buttonPanel.add(ok);
		exit = new JButton(bimg3);
		exit.setBackground(Color.white);
		exit.setBorder(new EmptyBorder(new Insets(4,4,4,4)));
		exit.addActionListener(this);
		exit.setRolloverIcon(bimg5);
		buttonPanel.add(exit);

		topPanel = new JPanel();
		new BoxLayout(topPanel,BoxLayout.X_AXIS);
		topPanel.add(firstPanel);
		topPanel.add(secondPanel);
		topPanel.add(thirdPanel);
		topPanel.add(fourthPanel);

		// The bottom area stacks the script preview above the OK and cancel buttons. mainPanel
		// then puts the four input columns above that bottom area.
		bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(viewPanel,"Center");
		bottomPanel.add(buttonPanel,"South");

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(topPanel,"Center");
		mainPanel.add(bottomPanel,"South");
	
		// The gap is 10 pixels on screens at least 1024 wide and 5 pixels otherwise. It sets the
		// left and right padding of each column and of the bottom area.
		int interPanelGap=getinterPanelGap();
		firstPanel.setBorder(new EmptyBorder(new Insets(10,interPanelGap,0,interPanelGap)));
		secondPanel.setBorder(new EmptyBorder(new Insets(10,interPanelGap,0,interPanelGap)));
		thirdPanel.setBorder(new EmptyBorder(new Insets(40,interPanelGap,0,interPanelGap)));
		fourthPanel.setBorder(new EmptyBorder(new Insets(40,interPanelGap,0,interPanelGap)));
		bottomPanel.setBorder(new EmptyBorder(new Insets(10,interPanelGap,10,interPanelGap)));
		viewPanel.setBorder(new EmptyBorder(new Insets(0,20,0,20)));
		
		filename.setHorizontalAlignment(JLabel.LEFT);
		senderId.setHorizontalAlignment(JLabel.LEFT);
		docType.setHorizontalAlignment(JLabel.LEFT);
		subject.setHorizontalAlignment(JLabel.LEFT);
		msgId.setHorizontalAlignment(JLabel.LEFT);
		startDt.setHorizontalAlignment(JLabel.LEFT);
		endDt.setHorizontalAlignment(JLabel.LEFT);
		contId.setHorizontalAlignment(JLabel.LEFT);
		contType.setHorizontalAlignment(JLabel.LEFT);
		location.setHorizontalAlignment(JLabel.LEFT);
		mailType.setHorizontalAlignment(JLabel.LEFT);
		split.setHorizontalAlignment(JLabel.LEFT);
		sortOrder.setHorizontalAlignment(JLabel.LEFT);
		sortField.setHorizontalAlignment(JLabel.LEFT);
		destroy.setHorizontalAlignment(JLabel.LEFT);
		file_browse.setHorizontalAlignment(JLabel.LEFT);
		// Applies the locale orientation to the containers and to most inputs so that their text
		// and children follow the reading direction.
		filePanel.setComponentOrientation(co);
		mainPanel.setComponentOrientation(co);
		buttonPanel.setComponentOrientation(co);
		firstPanel.setComponentOrientation(co);
		secondPanel.setComponentOrientation(co);
		thirdPanel.setComponentOrientation(co);
		fourthPanel.setComponentOrientation(co);
		topPanel.setComponentOrientation(co);
		file_name.setComponentOrientation(co);
		sender_id.setComponentOrientation(co);
		doc_type.setComponentOrientation(co);
		subj.setComponentOrientation(co);
		cont_id.setComponentOrientation(co);
		msg_id.setComponentOrientation(co);
		cont_type.setComponentOrientation(co);
		loc.setComponentOrientation(co);
		mail_type.setComponentOrientation(co);
		split_option.setComponentOrientation(co);
		sort_order.setComponentOrientation(co);
		sort_field.setComponentOrientation(co);
		destroy_option.setComponentOrientation(co);
		viewArea.setComponentOrientation(co);
		
		con.setBackground(Color.white);
		topPanel.setBackground(Color.white);
		firstPanel.setBackground(Color.white);
		secondPanel.setBackground(Color.white);
		thirdPanel.setBackground(Color.white);
		fourthPanel.setBackground(Color.white);
		filePanel.setBackground(Color.white);
		buttonPanel.setBackground(Color.white);
		viewPanel.setBackground(Color.white);
		viewAreaPanel.setBackground(Color.white);
		viewButtonPanel.setBackground(Color.white);
		bottomPanel.setBackground(Color.white);
		mainPanel.setBackground(Color.white);

		con.add(mainPanel);

		// The restore path reads keys in the same code format that the build paths write. Each
		// stored code is turned back into the localized label and selected in its combo.
		if (open )
		{
			System.out.println("IN THE OPEN BLOCK TO SET VALUES");

	
			// filename is read without a null check. JTextComponent.setText(null) clears the
			// field.
			file_name.setText((String)scriptField.get("filename"));
			if(scriptField.get("sender_id")!= null) sender_id.setText((String)scriptField.get("sender_id"));
			if(scriptField.get("doc_type")!= null) doc_type.setText((String)scriptField.get("doc_type"));
			if(scriptField.get("subj")!= null) subj.setText((String)scriptField.get("subj"));
	        if(scriptField.get("cont_id")!= null) cont_id.setText((String)scriptField.get("cont_id"));
	        if(scriptField.get("msg_id")!= null) msg_id.setText((String)scriptField.get("msg_id"));
	        // Expects the fourteen-character ddMMyyyyHHmmss form that the build paths write. For
	        // example, 05032021143000 selects 05, 03 and 2021, then 14, 30 and 00. A value ending
	        // in 000000 leaves the time combos at their placeholders, which validation turns back
	        // into 000000.
	        if(scriptField.get("start_date")!= null)
	        {
	        	String sdate = (String)scriptField.get("start_date");
	        	start_date.setSelectedItem(sdate.substring(0,2));
	            start_month.setSelectedItem(sdate.substring(2,4));
	            start_year.setSelectedItem(sdate.substring(4,8));
	        	if (!sdate.endsWith("000000"))
	        	{
	        		start_hour.setSelectedItem(sdate.substring(8,10));
	                start_minutes.setSelectedItem(sdate.substring(10,12));
	                start_seconds.setSelectedItem(sdate.substring(12,14));
	        	}
	        }	        	        	        
	        // Same parsing as the start date. Character 0-2 is the day, 2-4 the month and 4-8 the
	        // year, and characters 8-14 set the time unless they are all zeros.
	        if(scriptField.get("end_date")!= null)
	        {
	        	String edate = (String)scriptField.get("end_date");
	        	end_date.setSelectedItem(edate.substring(0,2));
	            end_month.setSelectedItem(edate.substring(2,4));
	            end_year.setSelectedItem(edate.substring(4,8));
	        	if (!edate.endsWith("000000"))
	        	{
	        		end_hour.setSelectedItem(edate.substring(8,10));
	                end_minutes.setSelectedItem(edate.substring(10,12));
	                end_seconds.setSelectedItem(edate.substring(12,14));
	        	}
	        }	        	        
			// Unlike the other keys, loc is read without a null check, so open requires
			// scriptField to contain a loc entry. The code i selects inbox, a selects archive, and
			// any other value leaves the default first item.
			if (scriptField.get("loc").toString().equals(I18NTemplate.getString("i")))
			{
				loc.setSelectedItem(I18NTemplate.getString("inbox"));
			}else if (scriptField.get("loc").toString().equals(I18NTemplate.getString("a")))
			{
				loc.setSelectedItem(I18NTemplate.getString("archieve"));
			}
				// Stored content-type codes f, b, e and x select the matching labels. Any other
				// value falls to the last branch.
				if(scriptField.get("cont_type")!= null){
				if (scriptField.get("cont_type").toString().equals(I18NTemplate.getString("f"))){	
					cont_type.setSelectedItem(I18NTemplate.getString("freetext"));
				}
				else if (scriptField.get("cont_type").toString().equals(I18NTemplate.getString("b"))){	
					cont_type.setSelectedItem(I18NTemplate.getString("binary"));
				}
				else if (scriptField.get("cont_type").toString().equals(I18NTemplate.getString("e"))){	
					cont_type.setSelectedItem(I18NTemplate.getString("edifact"));
				}
				else if (scriptField.get("cont_type").toString().equals(I18NTemplate.getString("x"))){	
					cont_type.setSelectedItem(I18NTemplate.getString("x12"));
				}
				else
					cont_type.setSelectedItem("All");			
			}

			// This is the inverse of the mail_type mapping in the build paths: one is normal, two
			// is delivery notification, three is receipt notification, four is non-delivery and
			// five is non-receipt. Any other stored value selects all.
			if(scriptField.get("mail_type")!= null){
			if (scriptField.get("mail_type").toString().equals(I18NTemplate.getString("one"))){	
				mail_type.setSelectedItem(I18NTemplate.getString("normal"));
			}
			else if (scriptField.get("mail_type").toString().equals(I18NTemplate.getString("two"))){	
				mail_type.setSelectedItem(I18NTemplate.getString("deliverynotifn"));
			}
			else if (scriptField.get("mail_type").toString().equals(I18NTemplate.getString("three"))){	
				mail_type.setSelectedItem(I18NTemplate.getString("receiptnotifn"));
			}
			else if (scriptField.get("mail_type").toString().equals(I18NTemplate.getString("four"))){	
				mail_type.setSelectedItem(I18NTemplate.getString("nondeliverynotifn"));
			}	
			else if (scriptField.get("mail_type").toString().equals(I18NTemplate.getString("five"))){	
				mail_type.setSelectedItem(I18NTemplate.getString("nonreceiptnotifn"));
			}
			else
					mail_type.setSelectedItem(I18NTemplate.getString("all"));			
			}
				
			// When split is y, the rename option is also restored and the rename combo is enabled
			// explicitly. With split n or another value, the rename entry is not read.
			if(scriptField.get("split")!= null){
			if (scriptField.get("split").toString().equals(I18NTemplate.getString("y"))){	
				split_option.setSelectedItem(I18NTemplate.getString("yes"));
				if(scriptField.get("renamedownloadfile")!= null){
				  String renameOption = (String)scriptField.get("renamedownloadfile");
				  String guiOption=getRenameDownloadFileOptionGUIString(renameOption);
				  // getRenameDownloadFileOptionGUIString turns the stored token subj, cont_id or
				  // msgId into its combo label. Unknown tokens select none.
				  renameOptionCombo.setSelectedItem(guiOption);
				  renameOptionCombo.setEnabled(true);
				}
			}
			else if (scriptField.get("split").toString().equals(I18NTemplate.getString("n"))){	
				split_option.setSelectedItem(I18NTemplate.getString("no"));
			}
				else
					split_option.setSelectedItem(I18NTemplate.getString("none"));
			}
			
			// Sort order reuses the code a for ascending, the same code loc uses for archive. They
			// stay apart because they are stored under different keys.
			if(scriptField.get("sor")!= null){
			if (scriptField.get("sor").toString().equals(I18NTemplate.getString("a"))){	
				sort_order.setSelectedItem(I18NTemplate.getString("ascending"));
			}
			else if (scriptField.get("sor").toString().equals(I18NTemplate.getString("d"))){	
				sort_order.setSelectedItem(I18NTemplate.getString("descending"));
			}				
			else
					sort_order.setSelectedItem(I18NTemplate.getString("none"));
			}
			
			// Each stored sort-field code selects its combo label. This chain is the exact inverse
			// of the sfl chain in viewDisplay and actionPerformed, so both must be changed
			// together.
			if(scriptField.get("sfl")!= null){
			if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("msg_id"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("messageidcombo"));				
			}
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("user_id"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("useridcombo"));
			}
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("sender_id"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("senderidcombo"));
			}	
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("subm_dt"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("submitdate"));
			}
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("file_path"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("filepath"));
			}				
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("content_type"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("contenttypecombo"));
			}
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("doc_type"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("doctypecombo"));
			}
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("mail_type"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("mailtypecombo"));
			}	
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("notfn_req"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("notifnrequest"));
			}
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("location_caps"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("locationcombo"));
			}				
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("status_caps"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("status"));
			}
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("state_caps"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("state"));
			}
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("delivery_dt"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("deliverydate"));
			}	
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("fetched_dt"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("fetcheddate"));
			}	
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("arch_dt"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("archievedate"));
			}	
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("restore_dt"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("restoredate"));
			}		
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("reason_code"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("reasoncode"));
			}	
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("cont_id"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("contentidcombo"));
			}	
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("subject_caps"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("subjectcombo"));
			}	
			else if (scriptField.get("sfl").toString().equals(I18NTemplate.getString("msg_size"))){	
				sort_field.setSelectedItem(I18NTemplate.getString("messagesize"));
			}	
			else
					sort_field.setSelectedItem(I18NTemplate.getString("none"));
			}		
			
			// destroy uses the same y and n codes as split, again kept apart by key.
			if(scriptField.get("destroy")!= null){
			if (scriptField.get("destroy").toString().equals(I18NTemplate.getString("y"))){	
				destroy_option.setSelectedItem(I18NTemplate.getString("yes"));
			}
			else if (scriptField.get("destroy").toString().equals(I18NTemplate.getString("n"))){	
				destroy_option.setSelectedItem(I18NTemplate.getString("no"));
			}
				else
					destroy_option.setSelectedItem(I18NTemplate.getString("none"));
			}						
		}

		setIconImage(imageicon.getImage());
		setResizable(false);

		// The width is based on the top panel's preferred width and the height on the whole main
		// panel's preferred height. Both are scaled down on screens smaller than 1024 by 768.
		int screenWidth=0,screenHeight=0,locWidth=0,locHeight=0;
		
		screenWidth=getPrefWidth((int)topPanel.getPreferredSize().getWidth());
		screenHeight=getPrefHeight((int)mainPanel.getPreferredSize().getHeight());
		locWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		locHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		// Adds 38 pixels of width and 40 of height around the content. On screens shorter than 768
		// pixels this size is later replaced by pack().
		setSize (screenWidth+38,screenHeight+40);	
		// The frame is placed a quarter of the spare width from the left and an eighth of the
		// spare height from the top. For example, a 1280 by 1024 screen and a 700 by 600 form put
		// it at x 145, y 53.
		setLocation ((locWidth-screenWidth)/4,(locHeight-screenHeight)/8);
		System.out.println("ReceiveRequest ScreenWidth : "+screenWidth);
		System.out.println("ReceiveRequest ScreenHeight : "+screenHeight);
		System.out.println("ReceiveRequest LocWidth : "+ locWidth);
		System.out.println("ReceiveRequest LocWidth : "+ locWidth);
		// highResolution is true for screens at least 768 pixels tall. Only shorter screens fall
		// back to pack(), which sizes the frame to its preferred layout instead of the fixed size
		// above.
		if(!highResolution()){
			pack();	
		}
		setVisible(true);
	} // Constructor

	/**
	 * Opens a file-or-directory chooser and copies the approved path into the filename field.
	 */
	private void browseDisplay() {
		// The chooser is created once and kept. Only the first call seeds it from the text field,
		// or from user.dir when the field is empty. Later calls reopen it on its last state,
		// ignoring any edits to the field.
		if (fileChooser == null) {
			String currentFile = file_name.getText();
			if (currentFile == null || currentFile.equals("")) {
				currentFile = System.getProperty("user.dir");
			}
			File file = new File(currentFile);
			fileChooser = new JFileChooser();
			fileChooser.setSelectedFile(file);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setDialogTitle(I18NTemplate.getString("filedialogtitle"));
		}
		int i = fileChooser.showOpenDialog(this);
		File path = fileChooser.getSelectedFile();
		// A cancel or a dialog close leaves the filename field unchanged. Only APPROVE_OPTION with
		// a selected file writes the absolute path.
		if (path != null && i == JFileChooser.APPROVE_OPTION) {
			file_name.setText(path.getAbsolutePath());
		}
	}

	/**
	 * Previews the script. It validates the form and builds the same map as the OK path, then
	 * shows I18NTemplate.createScript's text in the view area. It neither writes a file nor closes
	 * the window, and it does nothing beyond a warning when the filename is empty.
	 */
	private void viewDisplay()
	{
		if( file_name.getText().equals("") ) 
		  {
		    JOptionPane.showMessageDialog( this, I18NTemplate.getString("message35"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon );
		  }
		else 
		  {
		    // status starts true and each failed check sets it false without stopping. As a
		    // result, one click can show several warning dialogs, and the script appears only when
		    // no check failed.
		    Properties ht = new Properties();
		    boolean status = true;
		    // The preview's Command value comes from the localized retrievecommand string, while
		    // the OK path writes the literal Retrieve.
		    ht.put("Command",I18NTemplate.getString("retrievecommand"));
		    ht.put("filename",file_name.getText());
		    // Empty text fields add no key, so the script only contains criteria the user filled
		    // in.
		    if ( !sender_id.getText().equals("") ) ht.put("sender_id",sender_id.getText());
		    if ( !doc_type.getText().equals("") ) ht.put("doc_type",doc_type.getText());
		    if ( !subj.getText().equals("") ) ht.put("subj",subj.getText());
		    if ( !cont_id.getText().equals("") ) ht.put("cont_id",cont_id.getText());
		    if ( !msg_id.getText().equals("") ) ht.put("msg_id",msg_id.getText());
		   
		    start_date_str = start_date.getSelectedItem().toString();
		    start_month_str = start_month.getSelectedItem().toString();
		    start_year_str = start_year.getSelectedItem().toString();

			boolean dateSelStartTrue = true;
			// The date has three states. All three placeholders mean no start date. No
			// placeholders means a complete date, joined as ddMMyyyy, for example 05032021. Any
			// mix shows message34 and fails the run.
			if ( (start_date_str.equals("dd")) && (start_month_str.equals("MM")) && (start_year_str.equals("yyyy")) )
				{
				dateSelStartTrue = false;
				} 
			else if ( (!start_date_str.equals("dd")) && (!start_month_str.equals("MM")) && (!start_year_str.equals("yyyy")) )
				{	
					start_date_final = start_date_str+start_month_str+start_year_str;
					dateSelStartTrue = true;
				} 
			else
				{
					JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
					dateSelStartTrue = false;
		        
		          	status = false;
				}
			// DateUtil.isValidDate is only consulted for a fully chosen date. Skipped or partial
			// dates keep isSDValid true, so they do not repeat the warning here.
			boolean isSDValid = true;
			if (dateSelStartTrue)
			{
				isSDValid = DateUtil.isValidDate(start_date_str, start_month_str, start_year_str);
			}
			if (!isSDValid)
			{
				JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
				status = false;
			}


		    start_hour_str = start_hour.getSelectedItem().toString();
		    start_minutes_str = start_minutes.getSelectedItem().toString();
		    start_seconds_str = start_seconds.getSelectedItem().toString();

			// The time uses the same three-state rule. All placeholders become 00, 00, 00. A
			// complete time is kept. A partial time shows message62 and fails the run.
			if( !start_hour_str.equals("HH") && !start_minutes_str.equals("mm") && !start_seconds_str.equals("ss") )
				{
					//Do nothing
				} 
			else if ( start_hour_str.equals("HH") && start_minutes_str.equals("mm") && start_seconds_str.equals("ss") )
				{
					start_hour_str = "00";
					start_minutes_str = "00";
					start_seconds_str = "00";		        
				} 
			else
				{
				JOptionPane.showMessageDialog(this, I18NTemplate.getString("message62"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		    		status = false;
		          	}
			// Yields six digits, such as 143000, or 000000 when the time was left blank.
			start_time_final = start_hour_str + start_minutes_str + start_seconds_str;
		    // A time without a start date is rejected. The non-short-circuit & gives the same
		    // result as && here because both sides are plain booleans.
		    if ( ! dateSelStartTrue & ! start_time_final.equals("000000") )
		      {
		    	JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		        status = false;
		      }

		    // The end date follows the same three-state rule as the start date, with message63 as
		    // its warning.
		    end_date_str = end_date.getSelectedItem().toString();
		    end_month_str = end_month.getSelectedItem().toString();
		    end_year_str = end_year.getSelectedItem().toString();
			boolean dateSelEndTrue = true;
			if ( (end_date_str.equals("dd")) && (end_month_str.equals("MM")) && (end_year_str.equals("yyyy")) )
				{
				dateSelEndTrue = false;
				} 
			else if ( (!end_date_str.equals("dd")) && (!end_month_str.equals("MM")) && (!end_year_str.equals("yyyy")) )
				{
					end_date_final = end_date_str+end_month_str+end_year_str;
				} 
			else
				{
					JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
					dateSelEndTrue = false;
		          	status = false;
				}
			boolean isEDValid = true;
			if (dateSelEndTrue)
			{
				isEDValid = DateUtil.isValidDate(end_date_str, end_month_str, end_year_str);
			}
			if (!isEDValid)
			{
				JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		        
		          	status = false;
			}

		    end_hour_str = end_hour.getSelectedItem().toString();
		    end_minutes_str = end_minutes.getSelectedItem().toString();
		    end_seconds_str = end_seconds.getSelectedItem().toString();
			if( !end_hour_str.equals("HH") && !end_minutes_str.equals("mm") && !end_seconds_str.equals("ss") )
		    	{
				//do nothing
		    	}
			else if ( end_hour_str.equals("HH") && end_minutes_str.equals("mm") && end_seconds_str.equals("ss") )
		    	{
		    		end_hour_str = "00";
		      	end_minutes_str = "00";
		      	end_seconds_str = "00";
		    	}
			else
		    	{
			        JOptionPane.showMessageDialog(this, I18NTemplate.getString("message64"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
			        status = false;
		    	}
		    end_time_final = end_hour_str + end_minutes_str + end_seconds_str; 
		    // A nonzero end time with no end date is rejected, mirroring the start-side check.
		    if ( (!dateSelEndTrue) & (!end_time_final.equals("000000")) )
		      {
		    	status = false;
		    	JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		      }

		    // With both bounds present, compareDates receives two ddMMyyyyHHmmss strings. Only a
		    // true result puts both bounds into the map, while false shows message60 and fails the
		    // run.
		    if(dateSelStartTrue && dateSelEndTrue)
		      {
		        boolean dateStatus = I18NTemplate.compareDates(start_date_final+start_time_final, end_date_final+end_time_final);
		        
		        if ( !dateStatus )
		          { // End Date is earlier than Start Date	
		            JOptionPane.showMessageDialog(this, I18NTemplate.getString("message60"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		        	status = false;
		          }
		        else
		          {
		    	    ht.put("start_date", start_date_final+start_time_final );
		    	    ht.put("end_date", end_date_final+end_time_final );
		          }
		      }
		    // With a single bound, only that bound is written. If neither date is chosen, the map
		    // gets no date keys.
		    if ( dateSelStartTrue & !dateSelEndTrue )
		      {
		    	ht.put("start_date", start_date_final+start_time_final );
			  } 
		    else if ( dateSelEndTrue & !dateSelStartTrue )
			  {
		    	ht.put("end_date", end_date_final+end_time_final );
			  }

		    // loc always matches one of its two labels, so one of these branches always runs.
		    if (loc.getSelectedItem().equals(I18NTemplate.getString("inbox"))){	
		    	ht.put("loc", I18NTemplate.getString("i"));
			}
		    else if (loc.getSelectedItem().equals(I18NTemplate.getString("archieve"))){	
		        ht.put("loc", I18NTemplate.getString("a"));
			}
		    	    
		    if (sort_order.getSelectedItem().equals(I18NTemplate.getString("ascending"))){	
		    	ht.put("sor", I18NTemplate.getString("a"));
			}
		    else if (sort_order.getSelectedItem().equals(I18NTemplate.getString("descending"))){	
		        ht.put("sor", I18NTemplate.getString("d"));
			}

		    // Turns the selected sort-field label into its code. The none label matches no branch
		    // and adds no sfl key.
		    if (sort_field.getSelectedItem().equals(I18NTemplate.getString("messageidcombo"))){	
		    	ht.put("sfl", I18NTemplate.getString("msg_id"));				
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("useridcombo"))){	
		        ht.put("sfl", I18NTemplate.getString("user_id"));	
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("senderidcombo"))){	
				ht.put("sfl", I18NTemplate.getString("sender_id"));
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("submitdate"))){				
		        ht.put("sfl", I18NTemplate.getString("subm_dt"));	
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("filepath"))){	
				ht.put("sfl", I18NTemplate.getString("file_path"));
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("contenttypecombo"))){	
		    	ht.put("sfl", I18NTemplate.getString("content_type"));				
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("doctypecombo"))){	
		        ht.put("sfl", I18NTemplate.getString("doc_type"));	
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("mailtypecombo"))){	
				ht.put("sfl", I18NTemplate.getString("mail_type"));
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("locationcombo"))){	
		    	ht.put("sfl", I18NTemplate.getString("location_caps"));				
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("status"))){	
		        ht.put("sfl", I18NTemplate.getString("status_caps"));	
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("state"))){	
				ht.put("sfl", I18NTemplate.getString("state_caps"));
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("deliverydate"))){	
		    	ht.put("sfl", I18NTemplate.getString("delivery_dt"));				
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("fetcheddate"))){	
		        ht.put("sfl", I18NTemplate.getString("fetched_dt"));	
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("archievedate"))){	
				ht.put("sfl", I18NTemplate.getString("arch_dt"));
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("restoredate"))){	
		    	ht.put("sfl", I18NTemplate.getString("restore_dt"));				
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("reasoncode"))){	
		        ht.put("sfl", I18NTemplate.getString("reason_code"));	
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("contentidcombo"))){	
				ht.put("sfl", I18NTemplate.getString("cont_id"));
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("subjectcombo"))){	
		    	ht.put("sfl", I18NTemplate.getString("subject_caps"));				
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("messagesize"))){	
		        ht.put("sfl", I18NTemplate.getString("msg_size"));	
			}
		    else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("notifnrequest"))){	
				ht.put("sfl", I18NTemplate.getString("notfn_req"));
			}
		    
		    // All matches none of these branches, so no cont_type key is written and no
		    // content-type filter is applied.
		    if (cont_type.getSelectedItem().equals(I18NTemplate.getString("freetext"))){	
		    	ht.put("cont_type", I18NTemplate.getString("f"));
			}
		    else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("binary"))){	
		        ht.put("cont_type", I18NTemplate.getString("b"));	
			}
		    else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("edifact"))){	
				ht.put("cont_type", I18NTemplate.getString("e"));
			}
		    else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("x12"))){	
		    	ht.put("cont_type", I18NTemplate.getString("x"));
			}	    	    	    

		    if (mail_type.getSelectedItem().equals(I18NTemplate.getString("normal"))){	
		    	ht.put("mail_type", I18NTemplate.getString("one"));
			}
		    else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("deliverynotifn"))){	
		        ht.put("mail_type", I18NTemplate.getString("two"));	
			}
		    else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("receiptnotifn"))){	
				ht.put("mail_type", I18NTemplate.getString("three"));
			}
		    else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("nondeliverynotifn"))){	
		    	ht.put("mail_type", I18NTemplate.getString("four"));
			}
		    else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("nonreceiptnotifn"))){	
		        ht.put("mail_type", I18NTemplate.getString("five"));	
			}
		    
		   // A rename option is only added alongside split y. An empty token from
		   // getRenameDownloadFileOption, such as for none, is left out.
		   if (split_option.getSelectedItem().equals(I18NTemplate.getString("yes"))){	
		    	ht.put("split", I18NTemplate.getString("y"));
			  String renameDownloadOption=getRenameDownloadFileOption(renameOptionCombo.getSelectedItem().toString());
			  if((renameDownloadOption!=null)&&(renameDownloadOption.length()>0)){
				ht.put("renamedownloadfile",renameDownloadOption);
			  }
			}
		    else if (split_option.getSelectedItem().equals(I18NTemplate.getString("no"))){	
		        ht.put("split", I18NTemplate.getString("n"));	
			}
		    
		    if (destroy_option.getSelectedItem().equals(I18NTemplate.getString("yes"))){	
		    	ht.put("destroy", I18NTemplate.getString("y"));
			}
		    else if (destroy_option.getSelectedItem().equals(I18NTemplate.getString("no"))){	
		        ht.put("destroy", I18NTemplate.getString("n"));	
			}
		    

		    // createScript turns the map into text that replaces the view area's contents. On any
		    // failed check the area keeps its previous text.
		    if ( status )
		      {
				viewArea.setText(I18NTemplate.createScript(ht));
				
			  }
 		}
	}
		

	/**
	 * Dispatches on the event source. Exit closes the window, a split change re-gates the rename
	 * combo, and OK validates the form and writes the script file. Events from any other source
	 * are ignored.
	 */
	public void actionPerformed( ActionEvent ave )
	{
		
		if(ave.getSource().equals(exit))
        {
            dispose();
            return;
          }
		
		// The rename combo is enabled only while split is yes.
		if (ave.getSource().equals(split_option))
		{
			String splitOption = (String)split_option.getSelectedItem();

			renameOptionCombo.setEnabled(
			        (splitOption!=null)&&(splitOption.equals(I18NTemplate.getString("yes")))
			        );
			// When the combo is disabled it is reset to its first item, none, so a stale rename
			// choice cannot carry over.
			if (!renameOptionCombo.isEnabled() && renameOptionCombo.getSelectedIndex()!=0)
		    renameOptionCombo.setSelectedIndex(0);
			return;    
		}

		if ( !ave.getSource().equals(ok) ) return;
		
		if( file_name.getText().equals("") ) 
		  {
		    JOptionPane.showMessageDialog( this, I18NTemplate.getString("message35"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon );
		  }
		else 
		  {
          // The validation and mapping below duplicate viewDisplay step for step, so any change to
          // one must be made in the other.
          try 
            {
          	  Properties ht = new Properties();
          	  boolean status = true;
          	  
          	  // The literal Retrieve is used here, unlike the preview, which looks up the
          	  // retrievecommand string.
          	  ht.put("Command","Retrieve");
          	  ht.put("filename",file_name.getText());
          	  if ( !sender_id.getText().equals("") ) ht.put("sender_id",sender_id.getText());
          	  if ( !doc_type.getText().equals("") ) ht.put("doc_type",doc_type.getText());
          	  if ( !subj.getText().equals("") ) ht.put("subj",subj.getText());
          	  if ( !cont_id.getText().equals("") ) ht.put("cont_id",cont_id.getText());
          	  if ( !msg_id.getText().equals("") ) ht.put("msg_id",msg_id.getText());
          	   
          	  start_date_str = start_date.getSelectedItem().toString();
          	  start_month_str = start_month.getSelectedItem().toString();
          	  start_year_str = start_year.getSelectedItem().toString();

            // This is the same three-state start-date rule as in the preview: all placeholders,
            // all chosen, or a mix that shows message34.
            boolean dateSelStartTrue = true;
            if ( (start_date_str.equals("dd")) && (start_month_str.equals("MM")) && (start_year_str.equals("yyyy")) )
              {
                dateSelStartTrue = false;
              } 
            else if ( (!start_date_str.equals("dd")) && (!start_month_str.equals("MM")) && (!start_year_str.equals("yyyy")) )
              {	
          		  start_date_final = start_date_str+start_month_str+start_year_str;
          		  dateSelStartTrue = true;
              } 
            else
              {
                JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                dateSelStartTrue = false;
        
                status = false;
              }

                boolean isSDValid = true;
    			if (dateSelStartTrue)
    			{
    				isSDValid = DateUtil.isValidDate(start_date_str, start_month_str, start_year_str);
    			}
    			if (!isSDValid)
    			{
    		        	JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
    		          	status = false;
    			}
    			
                start_hour_str = start_hour.getSelectedItem().toString();
                start_minutes_str = start_minutes.getSelectedItem().toString();
                start_seconds_str = start_seconds.getSelectedItem().toString();

                // A time with all placeholders becomes 000000, a complete time is kept, and a
                // partial time shows message62.
                if( !start_hour_str.equals("HH") && !start_minutes_str.equals("mm") && !start_seconds_str.equals("ss") )
                  {
		        	//Do nothing
                  } 
                else if ( start_hour_str.equals("HH") && start_minutes_str.equals("mm") && start_seconds_str.equals("ss") )
                  {
                    start_hour_str = "00";
                    start_minutes_str = "00";
                    start_seconds_str = "00";		        
                  } 
                else
                  {
		        	JOptionPane.showMessageDialog(this, I18NTemplate.getString("message62"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		        	status = false;
		          }
                start_time_final = start_hour_str + start_minutes_str + start_seconds_str;
                if ( ! dateSelStartTrue & ! start_time_final.equals("000000") )
                  {
		        	JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		          	status = false;
                  }

                end_date_str = end_date.getSelectedItem().toString();
                end_month_str = end_month.getSelectedItem().toString();
                end_year_str = end_year.getSelectedItem().toString();
                boolean dateSelEndTrue = true;
                // The end date uses the same rule with message63. dateSelEndTrue stays true only
                // for a complete date.
                if ( (end_date_str.equals("dd")) && (end_month_str.equals("MM")) && (end_year_str.equals("yyyy")) )
                  {
                    dateSelEndTrue = false;
                  } 
                else if ( (!end_date_str.equals("dd")) && (!end_month_str.equals("MM")) && (!end_year_str.equals("yyyy")) )
                  {
                    end_date_final = end_date_str+end_month_str+end_year_str;
                 } 
                else
                  {
		        	JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		        	dateSelEndTrue = false;
		          	status = false;
                  }
                  
                  
                 boolean isEDValid = true;
     			if (dateSelEndTrue)
     			{
     				isEDValid = DateUtil.isValidDate(end_date_str, end_month_str, end_year_str);
     			}
     			if (!isEDValid)
     			{
     		        	JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
     		          	status = false;
     			}

                end_hour_str = end_hour.getSelectedItem().toString();
                end_minutes_str = end_minutes.getSelectedItem().toString();
                end_seconds_str = end_seconds.getSelectedItem().toString();
                if( !end_hour_str.equals("HH") && !end_minutes_str.equals("mm") && !end_seconds_str.equals("ss") )
                  {
		        	//do nothing
                  }
                else if ( end_hour_str.equals("HH") && end_minutes_str.equals("mm") && end_seconds_str.equals("ss") )
                  {
                    end_hour_str = "00";
                    end_minutes_str = "00";
                    end_seconds_str = "00";
                  }
                else
                  {
		        	JOptionPane.showMessageDialog(this, I18NTemplate.getString("message64"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
		          	status = false;
                  }
                 end_time_final = end_hour_str + end_minutes_str + end_seconds_str; 
                if ( (!dateSelEndTrue) & (!end_time_final.equals("000000")) )
                  {
                	status = false;
                	JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
        			}
        		
        		// Both bounds must pass compareDates before either is written. A failure leaves
        		// status false, so no file is written.
        		if(dateSelStartTrue && dateSelEndTrue)
              {
                boolean dateStatus = I18NTemplate.compareDates(start_date_final+start_time_final, end_date_final+end_time_final);
              
                if ( !dateStatus )
          		  {
          		    // End Date is earlier than Start Date
                    JOptionPane.showMessageDialog(this, I18NTemplate.getString("message60"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                	status = false;
                  }
                else
              		{
                    ht.put("start_date", start_date_final+start_time_final );
                    ht.put("end_date", end_date_final+end_time_final );
          		  }
                }
            // A lone start or end bound is added on its own.
            if ( dateSelStartTrue & !dateSelEndTrue )
              {
              	ht.put("start_date", start_date_final+start_time_final );
          	  } 
            else if ( dateSelEndTrue & !dateSelStartTrue )
              {
              	ht.put("end_date", end_date_final+end_time_final );
          	  }

            // From here, each combo label is turned into the same codes used by the preview. These
            // chains must stay inverse to the restore chains in the constructor.
            if (loc.getSelectedItem().equals(I18NTemplate.getString("inbox"))){	
                ht.put("loc", I18NTemplate.getString("i"));
          	}
            else if (loc.getSelectedItem().equals(I18NTemplate.getString("archieve"))){	
            	ht.put("loc", I18NTemplate.getString("a"));
          	}
        	    
            if (sort_order.getSelectedItem().equals(I18NTemplate.getString("ascending"))){	
                ht.put("sor", I18NTemplate.getString("a"));
          	}
            else if (sort_order.getSelectedItem().equals(I18NTemplate.getString("descending"))){	
            	ht.put("sor", I18NTemplate.getString("d"));
          	}

            if (sort_field.getSelectedItem().equals(I18NTemplate.getString("messageidcombo"))){	
                ht.put("sfl", I18NTemplate.getString("msg_id"));				
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("useridcombo"))){	
            	ht.put("sfl", I18NTemplate.getString("user_id"));	
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("senderidcombo"))){	
          		ht.put("sfl", I18NTemplate.getString("sender_id"));
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("submitdate"))){				
            	ht.put("sfl", I18NTemplate.getString("subm_dt"));	
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("filepath"))){	
          		ht.put("sfl", I18NTemplate.getString("file_path"));
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("contenttypecombo"))){	
                ht.put("sfl", I18NTemplate.getString("content_type"));				
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("doctypecombo"))){	
          		ht.put("sfl", I18NTemplate.getString("doc_type"));	
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("mailtypecombo"))){	
          		ht.put("sfl", I18NTemplate.getString("mail_type"));
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("locationcombo"))){	
                ht.put("sfl", I18NTemplate.getString("location_caps"));				
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("status"))){	
          		ht.put("sfl", I18NTemplate.getString("status_caps"));	
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("state"))){	
          		ht.put("sfl", I18NTemplate.getString("state_caps"));
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("deliverydate"))){	
                ht.put("sfl", I18NTemplate.getString("delivery_dt"));				
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("fetcheddate"))){	
          		ht.put("sfl", I18NTemplate.getString("fetched_dt"));	
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("archievedate"))){	
          		ht.put("sfl", I18NTemplate.getString("arch_dt"));
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("restoredate"))){	
                ht.put("sfl", I18NTemplate.getString("restore_dt"));				
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("reasoncode"))){	
          		ht.put("sfl", I18NTemplate.getString("reason_code"));	
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("contentidcombo"))){	
          		ht.put("sfl", I18NTemplate.getString("cont_id"));
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("subjectcombo"))){	
                ht.put("sfl", I18NTemplate.getString("subject_caps"));				
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("messagesize"))){	
          		ht.put("sfl", I18NTemplate.getString("msg_size"));	
          	}
            else if (sort_field.getSelectedItem().equals(I18NTemplate.getString("notifnrequest"))){	
          		ht.put("sfl", I18NTemplate.getString("notfn_req"));
          	}
            
            if (cont_type.getSelectedItem().equals(I18NTemplate.getString("freetext"))){	
                ht.put("cont_type", I18NTemplate.getString("f"));
          	}
            else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("binary"))){	
            	ht.put("cont_type", I18NTemplate.getString("b"));	
          	}
            else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("edifact"))){	
          		ht.put("cont_type", I18NTemplate.getString("e"));
          	}
            else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("x12"))){	
                ht.put("cont_type", I18NTemplate.getString("x"));
          	}	    	    	    

            if (mail_type.getSelectedItem().equals(I18NTemplate.getString("normal"))){	
                ht.put("mail_type", I18NTemplate.getString("one"));
          	}
            else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("deliverynotifn"))){	
            	ht.put("mail_type", I18NTemplate.getString("two"));	
          	}
            else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("receiptnotifn"))){	
          		ht.put("mail_type", I18NTemplate.getString("three"));
          	}
            else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("nondeliverynotifn"))){	
                ht.put("mail_type", I18NTemplate.getString("four"));
          	}
            else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("nonreceiptnotifn"))){	
            	ht.put("mail_type", I18NTemplate.getString("five"));	
          	}
            
            // Split y may carry a rename token as well. Split n never does.
            if (split_option.getSelectedItem().equals(I18NTemplate.getString("yes"))){	
                ht.put("split", I18NTemplate.getString("y"));
             	String renameDownloadOption=getRenameDownloadFileOption(renameOptionCombo.getSelectedItem().toString());
            	if((renameDownloadOption!=null)&&(renameDownloadOption.length()>0)){
        		ht.put("renamedownloadfile",renameDownloadOption);
            	}
          }
            else if (split_option.getSelectedItem().equals(I18NTemplate.getString("no"))){	
            	ht.put("split", I18NTemplate.getString("n"));	
          	}
            
            if (destroy_option.getSelectedItem().equals(I18NTemplate.getString("yes"))){	
                ht.put("destroy", I18NTemplate.getString("y"));
          	}
            else if (destroy_option.getSelectedItem().equals(I18NTemplate.getString("no"))){	
            	ht.put("destroy", I18NTemplate.getString("n"));	
          	}
            

            // MHAccessScriptHelper writes the map to the profile's input script path. The window
            // closes only when that call returns true, so a failed write leaves the form open for
            // another try.
            if ( status )
            {
            	boolean isReceiveScriptGenerated = MHAccessScriptHelper.createMHAccessCommandScript(profile.getInputScriptPath(), ht);
              	if(isReceiveScriptGenerated) 
              	{
              		this.dispose();
              	}
              }
            }
          catch (Exception e)
          {
            e.printStackTrace();
            System.err.println( e.getMessage() );
          }
		  }
	}

	/**
	 * Turns a rename combo label into its stored token: subjectcombo gives subj, contentidcombo
	 * gives cont_id and messageidcombo gives msgId. A null value, none or any unmatched label
	 * returns an empty string, which the callers skip.
	 */
	private String getRenameDownloadFileOption(String selectedValue)
	{
		String renameOption="";
			if((selectedValue!=null)&&(!selectedValue.equals(I18NTemplate.getString("none")))){
				if(selectedValue.equals(I18NTemplate.getString("subjectcombo"))){
				  renameOption="subj";	
				}else if(selectedValue.equals(I18NTemplate.getString("contentidcombo"))){
				  renameOption="cont_id";	
				}else if(selectedValue.equals(I18NTemplate.getString("messageidcombo"))){
				  renameOption="msgId";
				}
				
			}else{
				renameOption="";
			}
		return renameOption;
		
	}
	
	/**
	 * The inverse of getRenameDownloadFileOption. It turns a stored token back into the localized
	 * combo label, and null or unknown tokens map to the none label.
	 */
	private String getRenameDownloadFileOptionGUIString(String renameOption){
		String selectedValue="";
		if("subj".equals(renameOption))
		{
		  selectedValue=I18NTemplate.getString("subjectcombo"); 
		}
		else if("cont_id".equals(renameOption))
		{
		  selectedValue=I18NTemplate.getString("contentidcombo");  
		}
		else if("msgId".equals(renameOption))
		{
		  selectedValue=I18NTemplate.getString("messageidcombo"); 
		}
		else
		{
		  selectedValue=I18NTemplate.getString("none");
		}
		return selectedValue;
	}
	
	/**
	 * Scales a width in proportion to the screen when it is narrower than 1024 pixels. The
	 * arithmetic is all int, so it truncates before Math.round. For example, 700 at a width of 800
	 * gives 560000 / 1024 = 546.
	 */
	private int getPrefWidth(int calculatedWidth){
		Dimension d=null;
		d = Toolkit.getDefaultToolkit().getScreenSize(); 
		int prefWidth=0;
		if(d.width>=1024)
			prefWidth=calculatedWidth;
		else
			prefWidth=Math.round(calculatedWidth*d.width/1024);
		return prefWidth;
	}
	/**
	 * Scales a height the same way below 768 pixels. For example, 500 at a height of 600 gives
	 * 300000 / 768 = 390, with the fraction dropped by integer division.
	 */
	private int getPrefHeight(int calculatedHeight){
		Dimension d=null;
		d = Toolkit.getDefaultToolkit().getScreenSize(); 
		int prefHeight=0;
		if(d.height>=768)
			prefHeight=calculatedHeight;
		else
			prefHeight=Math.round(calculatedHeight*d.height/768);
		return prefHeight;
	}
	private int getinterPanelGap(){
		Dimension d=null;
		d = Toolkit.getDefaultToolkit().getScreenSize();
		int interGap=0;
		if(d.width>=1024)
			interGap=10;
		else
			interGap=5;
		return interGap;
	}
	/**
	 * Only the screen height is checked. A 1024 by 600 screen counts as low resolution, which
	 * triggers pack() in the constructor.
	 */
	private boolean highResolution(){

		Dimension d=null;
		d = Toolkit.getDefaultToolkit().getScreenSize();
		if(d.height>=768)
			return true;
		else
			return false;
	}
}
