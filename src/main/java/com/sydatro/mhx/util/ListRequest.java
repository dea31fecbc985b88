/*
 * Builds a Swing window where the user enters filters for a list request: text fields, content and
 * mail type choices, and optional start and end date-times. It then turns those filters into a
 * script through I18NTemplate.createScript. The constructor lays out the components and, when
 * asked, pre-fills them from a map of field values. viewDisplay and the OK branch of
 * actionPerformed run the same validation over the widgets and build the same Hashtable of keys.
 * The first shows the script in a read-only text area; the second writes it to the profile's input
 * script path and closes the window. Date-times move between these methods as fourteen-character
 * ddMMyyyyHHmmss strings, and scratch string fields are reused across calls.
 */
package com.sydatro.mhx.util;

import com.sydatro.base.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

    /**
     * The frame is its own ActionListener and tells the OK and Cancel buttons apart by event
     * source. The view-script control is a label with a separate mouse listener.
     */
    public class ListRequest extends JFrame implements ActionListener {

    private Container con;
	/**
	 * fieldGrid is shared by secondPanel and fourthPanel, and dateGrid by both date panels, so
	 * changing a gap here affects every panel that uses it.
	 */
	private GridLayout fieldGrid, labelGrid, dateGrid, labelComboGrid, viewAreaGrid;
	private GridBagLayout gridbag;
	private GridBagConstraints gc;
	private Toolkit tool;
	/**
	 * Each button picture comes in a plain and an "_ov" variant; the variant is shown while the
	 * pointer is over the control.
	 */
	private ImageIcon imageicon,bimg,bimg1,bimg2,bimg3,bimg4,bimg5,bimg6,bimg7;
	private JPanel viewPanel,viewAreaPanel,viewButtonPanel,mainPanel,buttonPanel,bottomPanel,startDatePanel,endDatePanel;
	private JPanel firstPanel,secondPanel,thirdPanel,fourthPanel,topPanel;
	private JLabel senderId,docType,subject,msgId,startDt,endDt,contId,contType,mailType,startDate,endDate,viewButton;
	private JTextField sender_id,doc_type,subj,cont_id,msg_id;
	private JComboBox cont_type,mail_type,start_date,end_date,start_month,end_month,start_year,end_year,start_hour,end_hour,start_minutes,end_minutes,start_seconds,end_seconds;
	private JButton ok,exit;
	private JTextArea viewArea;
	/**
	 * Criteria table handed to createScript. It is replaced with a new Hashtable at the start of
	 * every preview and every OK press, so no key carries over from an earlier attempt.
	 */
	private Hashtable ht;
	private static Hashtable scriptField;
	/**
	 * Kept as a field rather than a local so that the finally block in actionPerformed can close
	 * it after an exception.
	 */
	private PrintStream out;
	private Properties prop = System.getProperties();
    private String current = prop.getProperty("user.dir");
    /**
     * Scratch pieces of the start date-time. The *_final values are filled only when every part
     * was chosen, and they are read only when the matching "selected" flag is true.
     */
    private String start_date_final,start_date_str,start_month_str,start_year_str,start_time_final,start_hour_str,start_minutes_str,start_seconds_str;
    private String end_date_final,end_date_str,end_month_str,end_year_str,end_time_final,end_hour_str,end_minutes_str,end_seconds_str;
    /**
     * Source of the output path used by the OK handler.
     */
    private Profile profile;

	/**
	 * Builds no components and leaves every widget field null, so viewDisplay and the OK handler
	 * can only run after the other constructor.
	 */
	public ListRequest() {}
	
	/**
	 * Builds the whole window and shows it with setVisible before returning. When open is true,
	 * each field is pre-filled from the map keys that viewDisplay and the OK handler write. Absent
	 * keys leave the widget at its default.
	 */
	public ListRequest(Profile profile, Map scriptField, boolean open) {

        this.profile = profile;

		con = getContentPane();
		tool = Toolkit.getDefaultToolkit();
        imageicon = new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));
		gridbag = new GridBagLayout();
		gc = new GridBagConstraints();

	    // All visible text comes from I18NTemplate resource keys, so labels and combo items follow
	    // the current locale.
	    setTitle(I18NTemplate.getString("listtitle"));
		//-- To locate and adjust the components as per language
		ComponentOrientation co = ComponentOrientation.
			getOrientation(I18NTemplate.currentLocale);
		boolean lToR = co.isLeftToRight();
        //-- Buttons
		bimg = new ImageIcon(MhxHome.getImageResource("butt_browse_ov.gif"));
    	bimg1 = new ImageIcon(MhxHome.getImageResource("butt_browse.gif"));
        bimg2 = new ImageIcon(MhxHome.getImageResource("butt_ok.gif"));
		bimg3 = new ImageIcon(MhxHome.getImageResource("butt_cancel.gif"));
		bimg4 = new ImageIcon(MhxHome.getImageResource("butt_ok_ov.gif"));
		bimg5 = new ImageIcon(MhxHome.getImageResource("butt_cancel_ov.gif"));
		bimg6 = new ImageIcon(MhxHome.getImageResource("butt_view_script.gif"));      
		bimg7 = new ImageIcon(MhxHome.getImageResource("butt_view_script_ov.gif"));
        //-- Grid layouts
		labelGrid = new GridLayout(5,1);
		labelGrid.setHgap(4);
		labelGrid.setVgap(12);
        labelComboGrid = new GridLayout(5,1);
		labelComboGrid.setHgap(4);
		labelComboGrid.setVgap(16);
		fieldGrid = new GridLayout(5,1);
		fieldGrid.setHgap(4);
		fieldGrid.setVgap(8);
        dateGrid = new GridLayout(1,6);
        dateGrid.setHgap(1);

		//-- Panels
        firstPanel = new JPanel(labelGrid);
		secondPanel = new JPanel(fieldGrid);
		// thirdPanel gets four labels and fourthPanel four inputs (mail type, content type, start
		// date, end date), leaving the fifth grid row empty.
		thirdPanel = new JPanel(labelComboGrid);
		fourthPanel = new JPanel(fieldGrid);
        //-- Labels and TextFields and ComboBoxes
		subject = new JLabel(I18NTemplate.getString("subject"));
		firstPanel.add(subject);
		subj = new JTextField(10);
		secondPanel.add(subj);
		senderId = new JLabel(I18NTemplate.getString("senderid"));
		firstPanel.add(senderId);
		sender_id = new JTextField(10);
		secondPanel.add(sender_id);
		contId = new JLabel(I18NTemplate.getString("contentid"));
		firstPanel.add(contId);
		cont_id = new JTextField(10);
		secondPanel.add(cont_id);
		msgId = new JLabel(I18NTemplate.getString("messageid"));
		firstPanel.add(msgId);
		msg_id = new JTextField(10);
		secondPanel.add(msg_id);
		docType = new JLabel(I18NTemplate.getString("doctype"));
		firstPanel.add(docType);
		doc_type = new JTextField(10);
		secondPanel.add(doc_type);
        mailType = new JLabel(I18NTemplate.getString("mailtype"));
        thirdPanel.add(mailType);
        // Items are matched by their localized text everywhere else in this class, never by index,
        // so the order here only affects display. The "all" entry is selected first.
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
		// As with mail type, "all" is the default, and choosing it leaves the content type out of
		// the script.
		cont_type = new JComboBox();
		cont_type.addItem(I18NTemplate.getString("all"));
		cont_type.addItem(I18NTemplate.getString("x12"));
		cont_type.addItem(I18NTemplate.getString("binary"));
		cont_type.addItem(I18NTemplate.getString("edifact"));
		cont_type.addItem(I18NTemplate.getString("freetext"));
        cont_type.setEditable(false);
		fourthPanel.add(cont_type);
                
        //-- Date Portions
        startDt = new JLabel(I18NTemplate.getString("startdate"));
        thirdPanel.add(startDt);
        startDatePanel = new JPanel(dateGrid);
        // The validation code treats the entries dd, MM, yyyy, HH, mm and ss in these combos as
        // "not chosen". Any other value counts as a real selection.
        start_date = I18NTemplate.getDate();
        start_month = I18NTemplate.getMonth();
        start_year = I18NTemplate.getYear();
        start_hour = I18NTemplate.getHour();
        start_minutes = I18NTemplate.getMinutes();
        start_seconds = I18NTemplate.getSeconds();
        startDatePanel.add(start_date);
        startDatePanel.add(start_month);
        startDatePanel.add(start_year);
        startDatePanel.add(start_hour);
        startDatePanel.add(start_minutes);
        startDatePanel.add(start_seconds);
        fourthPanel.add(startDatePanel);
        endDt = new JLabel(I18NTemplate.getString("enddate"));
        thirdPanel.add(endDt);
        endDatePanel = new JPanel(dateGrid);
        end_date = I18NTemplate.getDate();
        end_month = I18NTemplate.getMonth();
        end_year = I18NTemplate.getYear();
        end_hour = I18NTemplate.getHour();
        end_minutes = I18NTemplate.getMinutes();
        end_seconds = I18NTemplate.getSeconds();
        endDatePanel.add(end_date);
        endDatePanel.add(end_month);
        endDatePanel.add(end_year);
        endDatePanel.add(end_hour);
        endDatePanel.add(end_minutes);
        endDatePanel.add(end_seconds);
        fourthPanel.add(endDatePanel);
                
        //-- TextArea and View Button
        viewPanel = new JPanel(new GridLayout(2,1));
        viewAreaPanel = new JPanel(new BorderLayout());
		viewArea = new JTextArea(3,20);
        viewArea.setEditable(false);
		// Three rows high with no vertical scroll bar; long script lines scroll sideways only.
		JScrollPane viewPane = new JScrollPane(viewArea, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        viewPane.setVisible(true);
		viewAreaPanel.add(viewPane, BorderLayout.CENTER);
        viewButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // A JLabel with an icon stands in for a button. Hover icons are swapped by hand in the
        // listener, and a click runs viewDisplay.
        viewButton = new JLabel(bimg6);
        viewButton.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        viewButtonPanel.add(viewButton);
        viewButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseEntered(MouseEvent me) {
				viewButton.setIcon(bimg7);
			}
			public void mouseExited(MouseEvent me) {
				viewButton.setIcon(bimg6);
			}
			public void mouseClicked(MouseEvent me) {
				viewDisplay(); //To display the script in the textarea.
			}
		});
        viewPanel.add(viewAreaPanel);
        viewPanel.add(viewButtonPanel);
       
		//-- Buttons
		buttonPanel = new JPanel();
		// OK and Cancel use rollover icons from JButton itself, with borders removed so only the
		// picture shows.
		ok = new JButton(bimg2);
		ok.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		ok.setBackground(Color.white);
		ok.addActionListener(this);
		ok.setRolloverIcon(bimg4);
		buttonPanel.add(ok);
		exit = new JButton(bimg3);
		exit.setBackground(Color.white);
		exit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		exit.addActionListener(this);
        exit.setRolloverIcon(bimg5);
		buttonPanel.add(exit);

		//-- Panels to holds all the components
		topPanel = new JPanel();
		BoxLayout box = new BoxLayout(topPanel, BoxLayout.X_AXIS);
		topPanel.add(firstPanel);
		topPanel.add(secondPanel);
        topPanel.add(thirdPanel);
        topPanel.add(fourthPanel);
        // The preview area sits in the centre of the bottom panel, with the OK and Cancel row
        // beneath it.
        bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(viewPanel, BorderLayout.CENTER);
        bottomPanel.add(buttonPanel, BorderLayout.SOUTH);
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(topPanel, BorderLayout.CENTER);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);

		firstPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
		secondPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        // The deeper top inset pushes the combo column down relative to the text-field column.
        thirdPanel.setBorder(new EmptyBorder(new Insets(30, 10, 10, 10)));
        fourthPanel.setBorder(new EmptyBorder(new Insets(30, 10, 10, 10)));
        bottomPanel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
        viewPanel.setBorder(new EmptyBorder(new Insets(0, 20, 0, 20)));
        
		senderId.setHorizontalAlignment(JLabel.LEFT);
		docType.setHorizontalAlignment(JLabel.LEFT);
		subject.setHorizontalAlignment(JLabel.LEFT);
		msgId.setHorizontalAlignment(JLabel.LEFT);
		startDt.setHorizontalAlignment(JLabel.LEFT);
		endDt.setHorizontalAlignment(JLabel.LEFT);
		contId.setHorizontalAlignment(JLabel.LEFT);
        contType.setHorizontalAlignment(JLabel.LEFT);
        mailType.setHorizontalAlignment(JLabel.LEFT);

		//-- Adjust Component's orientation
        buttonPanel.setComponentOrientation(co);
        firstPanel.setComponentOrientation(co);
        secondPanel.setComponentOrientation(co);
        thirdPanel.setComponentOrientation(co);
        fourthPanel.setComponentOrientation(co);
        topPanel.setComponentOrientation(co);
        cont_type.setComponentOrientation(co);
        mail_type.setComponentOrientation(co);
        sender_id.setComponentOrientation(co);
        doc_type.setComponentOrientation(co);
        subj.setComponentOrientation(co);
        cont_id.setComponentOrientation(co);
        msg_id.setComponentOrientation(co);
        viewArea.setComponentOrientation(co);

        //-- Set the background to white
        con.setBackground(Color.white);
		topPanel.setBackground(Color.white);
		firstPanel.setBackground(Color.white);
		secondPanel.setBackground(Color.white);
        thirdPanel.setBackground(Color.white);
        fourthPanel.setBackground(Color.white);
		buttonPanel.setBackground(Color.white);
        viewPanel.setBackground(Color.white);
        viewAreaPanel.setBackground(Color.white);
        viewButtonPanel.setBackground(Color.white);
        bottomPanel.setBackground(Color.white);
        mainPanel.setBackground(Color.white);

		con.add(mainPanel);
        
        //-- To set values for all the fields if an existing request is opened
        if (open) {
			System.out.println("IN THE OPEN BLOCK TO SET VALUES");
            if(scriptField.get("sender_id")!=null ){
				sender_id.setText((String)scriptField.get("sender_id"));
			}
            if(scriptField.get("doc_type")!=null ){
				doc_type.setText((String)scriptField.get("doc_type"));
			}
            if(scriptField.get("subj")!=null ){
				subj.setText((String)scriptField.get("subj"));
			}
			if(scriptField.get("cont_id")!=null ){
				cont_id.setText((String)scriptField.get("cont_id"));
			}
            if(scriptField.get("msg_id")!=null ){
				msg_id.setText((String)scriptField.get("msg_id"));
			}
            // A stored date must be at least fourteen characters laid out as ddMMyyyyHHmmss.
            // Characters 0–2 are the day, 2–4 the month, 4–8 the year, 8–10 the hour, 10–12 the
            // minutes and 12–14 the seconds. A shorter string makes substring throw.
            if(scriptField.get("start_date")!=null){
				String sdate = (String) scriptField.get("start_date");
                start_date.setSelectedItem(sdate.substring(0,2));
                start_month.setSelectedItem(sdate.substring(2,4));
                start_year.setSelectedItem(sdate.substring(4,8));
                // A trailing 000000 is read as "no time given", so the time combos keep their
                // placeholders. A real midnight therefore reopens looking unset, which still
                // rebuilds the same 000000 suffix.
                if(!(sdate.endsWith("000000"))){
                    start_hour.setSelectedItem(sdate.substring(8,10));
                    start_minutes.setSelectedItem(sdate.substring(10,12));
                    start_seconds.setSelectedItem(sdate.substring(12,14));
                }
            }
            // Same layout and midnight rule as the start date above.
            if(scriptField.get("end_date")!=null){
				String edate = (String) scriptField.get("end_date");
                end_date.setSelectedItem(edate.substring(0,2));
                end_month.setSelectedItem(edate.substring(2,4));
                end_year.setSelectedItem(edate.substring(4,8));
                if(!(edate.endsWith("000000"))){
                    end_hour.setSelectedItem(edate.substring(8,10));
                    end_minutes.setSelectedItem(edate.substring(10,12));
                    end_seconds.setSelectedItem(edate.substring(12,14));
                }
            }
            // Reverses the content-type mapping in viewDisplay: the resource codes f, b, e and x
            // map back to free text, binary, EDIFACT and X12. Any other code falls back to "all".
            if(scriptField.get("cont_type")!=null){
                if((scriptField.get("cont_type").toString()).equals(I18NTemplate.getString("f"))){
					cont_type.setSelectedItem(I18NTemplate.getString("freetext"));
				}
                else if((scriptField.get("cont_type").toString()).equals(I18NTemplate.getString("b"))){
					cont_type.setSelectedItem(I18NTemplate.getString("binary"));
				}
                else if((scriptField.get("cont_type").toString()).equals(I18NTemplate.getString("e"))){
					cont_type.setSelectedItem(I18NTemplate.getString("edifact"));
				}
                else if((scriptField.get("cont_type").toString()).equals(I18NTemplate.getString("x"))){
					cont_type.setSelectedItem(I18NTemplate.getString("x12"));
				}
                else {
                    cont_type.setSelectedItem(I18NTemplate.getString("all"));
                }
            }
            // Reverses the mail-type mapping: one is normal, two delivery, three receipt, four
            // non-delivery, five non-receipt. The order differs from the combo's item order, so
            // the two lists must be kept in step by text.
            if(scriptField.get("mail_type")!=null){
                if((scriptField.get("mail_type").toString()).equals(I18NTemplate.getString("one"))){
					mail_type.setSelectedItem(I18NTemplate.getString("normal"));
				} 
                else if((scriptField.get("mail_type").toString()).equals(I18NTemplate.getString("two"))){
					mail_type.setSelectedItem(I18NTemplate.getString("deliverynotifn"));
				}
                else if((scriptField.get("mail_type").toString()).equals(I18NTemplate.getString("three"))){
					mail_type.setSelectedItem(I18NTemplate.getString("receiptnotifn"));
				}
                else if((scriptField.get("mail_type").toString()).equals(I18NTemplate.getString("four"))){
					mail_type.setSelectedItem(I18NTemplate.getString("nondeliverynotifn"));
				}
                else if((scriptField.get("mail_type").toString()).equals(I18NTemplate.getString("five"))){
					mail_type.setSelectedItem(I18NTemplate.getString("nonreceiptnotifn"));
				}
                else{
					// This passes the literal text All rather than the localized item. A
					// non-editable JComboBox ignores a value it doesn't contain, so the selection
					// then stays where it was.
					mail_type.setSelectedItem("All");
				}
            }
        }

		//-- Adjust screen location and size
		setIconImage(imageicon.getImage());
		setResizable(false);
		// Sizes the frame from the panels' preferred sizes before anything is packed. For a
		// 600×400 preferred layout on a 1280×1024 screen, the frame is 638×440 and is placed at
		// ((1280−600)/4, (1024−400)/8) = (170, 78).
		int screenWidth = (int)topPanel.getPreferredSize().getWidth();
		int screenHeight = (int)mainPanel.getPreferredSize().getHeight();
		int locWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int locHeight = (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		setSize(screenWidth + 38, screenHeight + 40);
		setLocation((locWidth - screenWidth) / 4, (locHeight - screenHeight) / 8);
		System.out.println ("ListRequest ScreenWidth : " + screenWidth);
		System.out.println ("ListRequest ScreenHeight : " + screenHeight);
		System.out.println ("ListRequest LocWidth : " + locWidth);
		System.out.println ("ListRequest LocWidth : " + locWidth);
        setVisible(true);
	}

    /**
     * Checks the current inputs, builds the criteria table and, if every check passed, shows the
     * generated script in the preview area. Each failed check shows its own warning dialog and
     * clears the display flag without stopping, so one bad input can raise several dialogs. The OK
     * handler repeats this logic inline, so any change here must be mirrored there.
     */
    public void viewDisplay() {

        ht = new Hashtable();
        // The preview takes the command name from the listcommand resource, while the OK handler
        // writes the literal List.
        ht.put("Command",I18NTemplate.getString("listcommand"));
        boolean display=true;

        // Blank fields are left out of the table, so the script carries only criteria the user
        // typed. Text that is only spaces counts as filled in and is sent unchanged.
        if (!sender_id.getText().equals("")) {
            ht.put("sender_id",sender_id.getText());
        }
        if (!doc_type.getText().equals("")) {
            ht.put("doc_type",doc_type.getText());
        }
        if (!subj.getText().equals("")) {
            ht.put("subj",subj.getText());
        }
        if (!cont_id.getText().equals("")) {
            ht.put("cont_id",cont_id.getText());
        }
        if (!msg_id.getText().equals("")) {
            ht.put("msg_id", msg_id.getText());
        }

        start_date_str = start_date.getSelectedItem().toString();
        start_month_str = start_month.getSelectedItem().toString();
        start_year_str = start_year.getSelectedItem().toString();
        boolean isValidStartDate=true;
        boolean isStartDateSelected=true; //to check if the date is selected.

        // Three cases: all three date parts unset means no start date; all three set gives
        // ddMMyyyy (for example day 07, month 11, year 2010 gives "07112010"); any mix of set and
        // unset is rejected with message34.
        if (start_date_str.equals("dd") && start_month_str.equals("MM") && start_year_str.equals("yyyy"))
            isStartDateSelected=false;
        else if ((!start_date_str.equals("dd") && !start_month_str.equals("MM") && !start_year_str.equals("yyyy")))
        {
            start_date_final = start_date_str+start_month_str+start_year_str;
            isStartDateSelected=true;
        }
        else {
            JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
            isStartDateSelected=false;
            display=false;
        }

        //if the date itself is not selected no need to continue with DateUtil checking.
        if (isStartDateSelected)
        {
            // The calendar check runs only when all three parts were chosen. A mixed selection has
            // already warned once and leaves isValidStartDate true, so it doesn't warn twice.
            isValidStartDate = DateUtil.isValidDate(start_date_str, start_month_str, start_year_str);
        }
        if (!isValidStartDate)
        {
            JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
            display=false;
        }
        start_hour_str = start_hour.getSelectedItem().toString();
        start_minutes_str = start_minutes.getSelectedItem().toString();
        start_seconds_str = start_seconds.getSelectedItem().toString();

        // All three time parts unset becomes 000000, meaning start of day. Setting only some of
        // them is rejected with message62, and the placeholders stay inside start_time_final.
        if (start_hour_str.equals("HH") && start_minutes_str.equals("mm") && start_seconds_str.equals("ss")) {
            start_hour_str="00";
            start_minutes_str="00";
            start_seconds_str="00";
        }
        else if (start_hour_str.equals("HH") || start_minutes_str.equals("mm") || start_seconds_str.equals("ss")) {
            JOptionPane.showMessageDialog(this, I18NTemplate.getString("message62"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
            display=false;
        }
        start_time_final = start_hour_str+start_minutes_str+start_seconds_str;

        // A time with no complete date is rejected. A partial time never equals 000000, so a
        // partial time with no date warns both here and above. Both operands are booleans, so the
        // non-short-circuit & gives the same result as &&.
        if (!(start_time_final.equals("000000")) & !(isStartDateSelected)) {
            JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
            display=false;
        }

        // The end date-time goes through the same three-way date check, calendar check and time
        // rules as the start, but with its own messages, 63 and 64.
        end_date_str = end_date.getSelectedItem().toString();
        end_month_str = end_month.getSelectedItem().toString();
        end_year_str = end_year.getSelectedItem().toString();
        boolean isValidEndDate=true;
        boolean isEndDateSelected=true; //to check if the date is selected.

        if (end_date_str.equals("dd") && end_month_str.equals("MM") && end_year_str.equals("yyyy"))
            isEndDateSelected=false;
        else if (!(end_date_str.equals("dd")) && !(end_month_str.equals("MM")) && !(end_year_str.equals("yyyy")))
        {
            end_date_final = end_date_str+end_month_str+end_year_str;
            isEndDateSelected=true;
        }
        else {
            JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
            isEndDateSelected=false;
            display=false;
        }
        //if the date itself is not selected no need to continue with DateUtil checking.
        if (isEndDateSelected)
        {
            isValidEndDate = DateUtil.isValidDate(end_date_str, end_month_str, end_year_str);
        }
        // isValidEndDate can only be false when all three parts were chosen and DateUtil rejected
        // the combination.
        if (!isValidEndDate)
        {
            JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
            display=false;
        }

        end_hour_str = end_hour.getSelectedItem().toString();
        end_minutes_str = end_minutes.getSelectedItem().toString();
        end_seconds_str = end_seconds.getSelectedItem().toString();

        // As with the start, an untouched time becomes 000000 and a partial time is rejected.
        if (end_hour_str.equals("HH") && end_minutes_str.equals("mm") && end_seconds_str.equals("ss")) {
            end_hour_str = "00";
            end_minutes_str = "00";
            end_seconds_str = "00";
        }
        else if (end_hour_str.equals("HH") || end_minutes_str.equals("mm") || end_seconds_str.equals("ss")) {
            JOptionPane.showMessageDialog(this, I18NTemplate.getString("message64"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
            display=false;
        }
        end_time_final = end_hour_str+end_minutes_str+end_seconds_str;

        if (!(end_time_final.equals("000000")) & !(isEndDateSelected)) {
            JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
            display=false;
        }
        // When both ends are set, their fourteen-character strings are compared by
        // I18NTemplate.compareDates. A false result shows message60 and adds neither date, so the
        // range is either written whole or not at all.
        if (isStartDateSelected && isEndDateSelected) {
            if (!I18NTemplate.compareDates(start_date_final+start_time_final,end_date_final+end_time_final)) {
                JOptionPane.showMessageDialog(this, I18NTemplate.getString("message60"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                display=false;
            } else {
                ht.put("start_date",start_date_final+start_time_final);
                ht.put("end_date",end_date_final+end_time_final);
            }
        }
        // With only one end chosen, that end is added without any ordering check. With neither
        // chosen, the script has no date keys.
        if (isStartDateSelected && !isEndDateSelected) {
            ht.put("start_date",start_date_final+start_time_final);
        } else if (isEndDateSelected && !isStartDateSelected) {
            ht.put("end_date",end_date_final+end_time_final);
        }

        // Maps the chosen content-type label to its short resource code. "all" has no branch, so
        // it adds no cont_type key.
        if (cont_type.getSelectedItem().equals(I18NTemplate.getString("freetext"))) {
            ht.put("cont_type",I18NTemplate.getString("f"));
        } else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("binary"))) {
            ht.put("cont_type",I18NTemplate.getString("b"));
        }else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("edifact"))) {
            ht.put("cont_type",I18NTemplate.getString("e"));
        }else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("x12"))) {
            ht.put("cont_type",I18NTemplate.getString("x"));
        }
        // Maps mail-type labels to the codes one to five: normal, delivery, receipt, non-delivery,
        // non-receipt, in that order. The constructor's reverse mapping depends on this pairing.
        if (mail_type.getSelectedItem().equals(I18NTemplate.getString("normal"))) {
            ht.put("mail_type",I18NTemplate.getString("one"));
        } else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("deliverynotifn"))) {
            ht.put("mail_type",I18NTemplate.getString("two"));
        }else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("receiptnotifn"))) {
            ht.put("mail_type",I18NTemplate.getString("three"));
        }else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("nondeliverynotifn"))) {
            ht.put("mail_type",I18NTemplate.getString("four"));
        }else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("nonreceiptnotifn"))) {
            ht.put("mail_type",I18NTemplate.getString("five"));
        }

        // On any failed check the preview area keeps whatever it showed before. It is neither
        // cleared nor updated.
        if (display) {
            viewArea.setText(I18NTemplate.createScript(ht));
        }
    }

	/**
	 * Cancel closes the window. OK validates exactly as viewDisplay does and, only if everything
	 * passed, overwrites the profile's input script file with the generated script and then closes
	 * the window.
	 */
	public void actionPerformed(ActionEvent ave) {

		// There is no return after dispose, but the source can't be both buttons, so the OK branch
		// is skipped.
		if(ave.getSource().equals(exit)) {
            dispose();
		}
		if(ave.getSource().equals(ok)) {
        // Everything inside this try repeats viewDisplay's steps, so the two must change together.
        // The try only catches failures from opening or writing the output file and from
        // unexpected runtime errors.
        try {   
            ht = new Hashtable();
            boolean display = true;
            // The command name here is the fixed text List, not the listcommand resource used by
            // the preview.
            ht.put("Command","List");

            // Blank text fields are dropped, exactly as in the preview.
            if (!sender_id.getText().equals("")) {
                ht.put("sender_id",sender_id.getText());
            }
            if (!doc_type.getText().equals("")) {
                ht.put("doc_type",doc_type.getText());
            }
            if (!subj.getText().equals("")) {
                ht.put("subj",subj.getText());
            }
            if (!cont_id.getText().equals("")) {
                ht.put("cont_id",cont_id.getText());
            }
            if (!msg_id.getText().equals("")) {
                ht.put("msg_id", msg_id.getText());
            }

            // Start date: all unset means none, all set gives ddMMyyyy, and a mix warns with
            // message34.
            start_date_str = start_date.getSelectedItem().toString();
            start_month_str = start_month.getSelectedItem().toString();
            start_year_str = start_year.getSelectedItem().toString();
            boolean isValidStartDate=true;
            boolean isStartDateSelected=true; //to check if the date is selected.

            if (start_date_str.equals("dd") && start_month_str.equals("MM") && start_year_str.equals("yyyy"))
                isStartDateSelected=false;
            else if ((!start_date_str.equals("dd") && !start_month_str.equals("MM") && !start_year_str.equals("yyyy")))
            {
                start_date_final = start_date_str+start_month_str+start_year_str;
                isStartDateSelected=true;
            }
            else {
                JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                isStartDateSelected=false;
                display=false;
            }
            //if the date itself is not selected no need to continue with DateUtil checking.
            if (isStartDateSelected)
            {
                isValidStartDate = DateUtil.isValidDate(start_date_str, start_month_str, start_year_str);
            }
            if (!isValidStartDate)
            {
                JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                display=false;
            }
            // An untouched time becomes 000000; a partial time warns with message62.
            start_hour_str = start_hour.getSelectedItem().toString();
            start_minutes_str = start_minutes.getSelectedItem().toString();
            start_seconds_str = start_seconds.getSelectedItem().toString();

            if (start_hour_str.equals("HH") && start_minutes_str.equals("mm") && start_seconds_str.equals("ss")) {
                start_hour_str="00";
                start_minutes_str="00";
                start_seconds_str="00";
            }
            else if (start_hour_str.equals("HH") || start_minutes_str.equals("mm") || start_seconds_str.equals("ss")) {
                JOptionPane.showMessageDialog(this, I18NTemplate.getString("message62"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                display=false;
            }
            start_time_final = start_hour_str+start_minutes_str+start_seconds_str;

            // A time without a complete start date is rejected.
            if (!(start_time_final.equals("000000")) & !(isStartDateSelected)) {
                JOptionPane.showMessageDialog(this, I18NTemplate.getString("message34"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                display=false;
            }

            // The end date-time follows the same rules with messages 63 and 64.
            end_date_str = end_date.getSelectedItem().toString();
            end_month_str = end_month.getSelectedItem().toString();
            end_year_str = end_year.getSelectedItem().toString();
            boolean isValidEndDate=true;
            boolean isEndDateSelected=true; //to check if the date is selected.

            if (end_date_str.equals("dd") && end_month_str.equals("MM") && end_year_str.equals("yyyy"))
                isEndDateSelected=false;
            else if (!(end_date_str.equals("dd")) && !(end_month_str.equals("MM")) && !(end_year_str.equals("yyyy")))
            {
                end_date_final = end_date_str+end_month_str+end_year_str;
                isEndDateSelected=true;
            }
            else {
                JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                isEndDateSelected=false;
                display=false;
            }
            //if the date itself is not selected no need to continue with DateUtil checking.
            if (isEndDateSelected)
            {
                isValidEndDate = DateUtil.isValidDate(end_date_str, end_month_str, end_year_str);
            }
            if (!isValidEndDate)
            {
                JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                display=false;
            }

            end_hour_str = end_hour.getSelectedItem().toString();
            end_minutes_str = end_minutes.getSelectedItem().toString();
            end_seconds_str = end_seconds.getSelectedItem().toString();

            if (end_hour_str.equals("HH") && end_minutes_str.equals("mm") && end_seconds_str.equals("ss")) {
                end_hour_str = "00";
                end_minutes_str = "00";
                end_seconds_str = "00";
            }
            else if (end_hour_str.equals("HH") || end_minutes_str.equals("mm") || end_seconds_str.equals("ss")) {
                JOptionPane.showMessageDialog(this, I18NTemplate.getString("message64"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                display=false;
            }
            end_time_final = end_hour_str+end_minutes_str+end_seconds_str;

            if (!(end_time_final.equals("000000")) & !(isEndDateSelected)) {
                JOptionPane.showMessageDialog(this, I18NTemplate.getString("message63"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                display=false;
            }
            
            // A range is added only when compareDates accepts the pair; otherwise message60 blocks
            // the save.
            if (isStartDateSelected && isEndDateSelected) {
                if (!I18NTemplate.compareDates(start_date_final+start_time_final,end_date_final+end_time_final)) {
                    JOptionPane.showMessageDialog(this, I18NTemplate.getString("message60"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
                    display=false;
                } else {
                    ht.put("start_date",start_date_final+start_time_final);
                    ht.put("end_date",end_date_final+end_time_final);
                }
            }

            // A single chosen end is added on its own without an ordering check.
            if (isStartDateSelected && !isEndDateSelected) {
                ht.put("start_date",start_date_final+start_time_final);
            } else if (isEndDateSelected && !isStartDateSelected) {
                ht.put("end_date",end_date_final+end_time_final);
            }
                                    
            // The content-type and mail-type codes use the same pairing as the preview and the
            // constructor's reverse mapping.
            if (cont_type.getSelectedItem().equals(I18NTemplate.getString("freetext"))) {
                ht.put("cont_type",I18NTemplate.getString("f"));
            } else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("binary"))) {
                ht.put("cont_type",I18NTemplate.getString("b"));
            }else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("edifact"))) {
                ht.put("cont_type",I18NTemplate.getString("e"));
            }else if (cont_type.getSelectedItem().equals(I18NTemplate.getString("x12"))) {
                ht.put("cont_type",I18NTemplate.getString("x"));
            }
            if (mail_type.getSelectedItem().equals(I18NTemplate.getString("normal"))) {
                ht.put("mail_type",I18NTemplate.getString("one"));
            } else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("deliverynotifn"))) {
                ht.put("mail_type",I18NTemplate.getString("two"));
            }else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("receiptnotifn"))) {
                ht.put("mail_type",I18NTemplate.getString("three"));
            }else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("nondeliverynotifn"))) {
                ht.put("mail_type",I18NTemplate.getString("four"));
            }else if (mail_type.getSelectedItem().equals(I18NTemplate.getString("nonreceiptnotifn"))) {
                ht.put("mail_type",I18NTemplate.getString("five"));
            }
                        
           // Any failed check leaves the window open and the script file untouched, so the user
           // can correct the inputs and press OK again.
           if (display) {
                // The false append flag truncates the existing file, so each successful OK
                // replaces the previous script rather than adding to it.
                out = new PrintStream(new FileOutputStream(profile.getInputScriptPath(), false));
                out.println(I18NTemplate.createScript(ht));
                out.close();
                // The window closes only after the script has been written and the stream closed.
                dispose();
		   }    
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            System.out.println(fnfe.getMessage());
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
		} finally {
			if (out != null) {
				out.close();
			}
		}
       }
     }
}
