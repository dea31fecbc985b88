/*
 * Shows a fixed-size window asking for a user id, the old password and a new password typed twice,
 * and hands the entries back through the caller's values array. The constructor builds one GridBag
 * panel: labels in column 1 and fields in column 2 on rows 0 to 3, with Save, Reset and Cancel
 * image buttons along row 4. It returns as soon as the frame is visible. values is written later,
 * on the event thread, only when OK is pressed with all four fields filled and both new entries
 * equal.
 */
package com.sydatro.mhx.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class GetFields extends JFrame implements ActionListener,WindowListener{

private Container con;
private Container con2;
private GridBagLayout gridbag;
private GridBagConstraints constraints;
private FlowLayout flowlayout;
private Toolkit tool;
private Button okbutton;
private JButton button;
private JPanel rpanel;
private JPasswordField passtf;
private ImageIcon imageicon;
private JDialog dialog;
private JOptionPane optionPane;
private JLabel leftlabel;
private JLabel rightlabel;
private JFrame frame;
private JToolTip tooltip;
private JButton ok,exit,reset, b1,b2,b3,b4,b5,b6,b7,okButton,cancelButton;
private ImageIcon buttonicon1,buttonicon2,buttonicon3,buttonicon4,
                  buttonicon5,buttonicon6,bimg,bimg1;

private GridBagConstraints gc;
private JLabel l1,l2,l3,l4;
private JPasswordField t2,t3,t4;
private JTextField t1;

/**
 * Builds no window and leaves values null.
 */
public GetFields(){}
/**
 * values needs at least three slots; indexes 0, 1 and 2 receive the user id, old password and new
 * password.
 */
public GetFields(String values[]) throws Exception {
    this.values = values;
    setTitle(I18NTemplate.getString("getfieldstitle"));
    gridbag = new GridBagLayout();
    gc = new GridBagConstraints();
    con = getContentPane();
    tool = Toolkit.getDefaultToolkit();
    tooltip = new JToolTip();
    tool.getScreenSize();
    // These icons load from plain file names, so they are looked up relative to the working
    // directory; the _ov images become rollover icons.
    imageicon = new ImageIcon("mhub_logo_white.gif");
    buttonicon1 = new ImageIcon("butt_save.gif");
    buttonicon2 = new ImageIcon("butt_reset.gif");
    buttonicon3 = new ImageIcon("butt_cancel.gif");
    buttonicon4 = new ImageIcon("butt_save_ov.gif");
    buttonicon5 = new ImageIcon("butt_reset_ov.gif");
    buttonicon6 = new ImageIcon("butt_cancel_ov.gif");

    rpanel = new JPanel(gridbag);

    ok = new JButton(buttonicon1);
    ok.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
    ok.setBackground(Color.white);
    reset = new JButton(buttonicon2);
    reset.setBackground(Color.white);
    reset.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
    exit = new JButton(buttonicon3);
    exit.setBackground(Color.white);

    exit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));

    ok.addActionListener(this);
    ok.setRolloverIcon(buttonicon4);

    reset.addActionListener(this);
    reset.setRolloverIcon(buttonicon5);

    exit.addActionListener(this);
    exit.setRolloverIcon(buttonicon6);

    // gc is reused for every component, and GridBagLayout.setConstraints stores a copy, so later
    // changes to gc do not move components already added. Buttons take gridheight 3 with 10 px
    // internal padding.
    gc.weighty = 0;
    gc.weightx = 0;
    gc.fill=GridBagConstraints.VERTICAL;
    gc.gridx = 1;
    gc.gridy = 4;
    gc.gridwidth = 1;
    gc.gridheight = 3;
    gc.ipadx = 10;
    gc.ipady = 10;
    gc.insets = new Insets(0,0,0,0);
    gridbag.setConstraints( ok, gc);
    rpanel.add( ok );

    gc.weighty = 0;
    gc.weightx = 0;
    gc.fill=GridBagConstraints.VERTICAL;
    gc.gridx = 2;
    gc.gridy = 4;
    gc.gridwidth = 1;
    gc.gridheight = 3;
    gc.ipadx = 10;
    gc.ipady = 10;
    gc.insets = new Insets(0,0,0,0);
    gridbag.setConstraints( reset, gc);
    rpanel.add( reset );

    gc.weighty = 0;
    gc.weightx = 0;
    gc.fill=GridBagConstraints.VERTICAL;
    gc.gridx = 3;
    gc.gridy = 4;
    gc.gridwidth = 1;
    gc.gridheight = 3;
    gc.ipadx = 10;
    gc.ipady = 10;
    gc.insets = new Insets(0,0,0,0);
    gridbag.setConstraints( exit, gc);
    rpanel.add( exit );

    // Labels sit at gridx 1 and their fields at gridx 2, one row per pair from 0 to 3.
    l1 = new JLabel("  UserId ");
    gc.weighty = 0;
    gc.weightx = 0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridx = 1; gc.gridy = 0; gc.gridwidth = 1; gc.gridheight = 1;
    gc.insets = new Insets(0,0,0,0);
    gridbag.setConstraints( l1, gc);
    rpanel.add(l1);

    t1 = new JTextField(10);
    t1.setText( "" );
    gc.weighty = 0;
    gc.weightx = 0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridx = 2; gc.gridy = 0; gc.gridwidth = 1; gc.gridheight = 1;
    gc.insets = new Insets(0,0,0,0);
    gridbag.setConstraints( t1, gc);
    rpanel.add( t1 );

    l2 = new JLabel("  Old Password ");
    gc.weighty = 0;
    gc.weightx = 0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridx = 1; gc.gridy = 1; gc.gridwidth = 1; gc.gridheight = 1;
    gc.insets = new Insets(0,0,0,0);
    gridbag.setConstraints( l2, gc);
    rpanel.add(l2);

    t2= new JPasswordField(10);
    t2.setText( "" );
    gc.weighty = 0;
    gc.weightx = 0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridx = 2; gc.gridy = 1; gc.gridwidth = 1; gc.gridheight = 1;
    gc.insets = new Insets(0,0,0,0);
    gridbag.setConstraints( t2, gc);
    rpanel.add( t2 );

    l3 = new JLabel("  New Password ");
    gc.weighty = 0;
    gc.weightx = 0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridx = 1; gc.gridy = 2; gc.gridwidth = 1; gc.gridheight = 1;
    gc.insets = new Insets(0,0,0,0);

    gridbag.setConstraints( l3, gc);
    rpanel.add(l3);

    t3= new JPasswordField(10);
    t2.setText( "" );
    gc.weighty = 0;
    gc.weightx = 0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridx = 2; gc.gridy = 2; gc.gridwidth = 1; gc.gridheight = 1;
    gc.insets = new Insets(0,0,0,0);

    gridbag.setConstraints( t3, gc);
    rpanel.add( t3 );

    l4 = new JLabel(" Reconfirm ");
    gc.weighty = 0;
    gc.weightx = 0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridx = 1; gc.gridy = 3; gc.gridwidth = 1; gc.gridheight = 1;
    gc.insets = new Insets(0,0,0,0);
    gridbag.setConstraints( l4, gc);
    rpanel.add(l4);

    t4= new JPasswordField(10);
    t2.setText( "" );
    gc.weighty = 0;
    gc.weightx = 0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridx = 2; gc.gridy = 3; gc.gridwidth = 1; gc.gridheight = 1;
    gc.insets = new Insets(0,0,0,0);
    gridbag.setConstraints( t4, gc);
    rpanel.add( t4 );

    con.add(rpanel,"Center");
    // The frame listens to its own window events so windowClosing can switch off the title-bar
    // close.
    this.addWindowListener(this);
    setIconImage(imageicon.getImage());
    setResizable(false);
    setBounds(50, 50, 300, 200);
    setVisible(true);
} //end of constructor

public void windowOpened(WindowEvent we ){}
public void windowClosed(WindowEvent we ){}
public void windowActivated(WindowEvent we ){}
public void windowDeactivated(WindowEvent we ){}
public void windowIconified(WindowEvent we ){}
public void windowDeiconified(WindowEvent we ){}
/**
 * JFrame runs its listeners before applying the default close operation, so setting
 * DO_NOTHING_ON_CLOSE here stops even the first title-bar close. Only Cancel can dispose the
 * frame.
 */
public void windowClosing(WindowEvent we ){
  showWindow();
}
public void showWindow(){

  setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
}

public void actionPerformed(ActionEvent e){
   // The password arrays are turned into Strings so they can be compared and stored.
   String userid = t1.getText();
   char oldpwd[] = t2.getPassword();
   char newpwd[] = t3.getPassword();
   char confpwd[] = t4.getPassword();
   String oldpass = new String(oldpwd);
   String newpass = new String(newpwd);
   String confpass = new String(confpwd);

   // If OK is pressed with any field empty, the else-if branches below test only reset and exit,
   // so nothing happens.
   if ((e.getSource().equals(ok)) && (!t1.getText().equals("") &&
        !oldpass.equals("") &&
        !newpass.equals("") &&
        !confpass.equals(""))) {
        // A mismatch warns and returns before values is touched, so earlier entries stay.
        if(!newpass.equals(confpass)){
           JOptionPane.showMessageDialog(this, I18NTemplate.getString("message8"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
           return;
        }
        System.out.println("userid:"+userid);
        System.out.println("old password:<hidden>");
        System.out.println("new password:<hidden>");
        // These writes go into the caller's array, the only way results leave this class.
        values[0] = userid;
        values[1] = oldpass;
        values[2] = newpass;
   }
   else if(e.getSource().equals(reset)){
      // Reset only clears the fields; values keeps whatever OK last stored.
      t1.setText("");
      t2.setText("");
      t3.setText("");
      t4.setText("");

      System.out.println("Reset the values");
   }
   else if(e.getSource().equals(exit)){
	  int option = JOptionPane.showConfirmDialog(GetFields.this,
	                       I18NTemplate.getString("message4"), I18NTemplate.getString("exitsetuptitle"), JOptionPane.YES_NO_OPTION,
	                       JOptionPane.QUESTION_MESSAGE ,imageicon);
	  // A YES_NO dialog returns YES_OPTION, which equals OK_OPTION (both 0), so choosing Yes
	  // disposes the frame.
	  if (option == JOptionPane.OK_OPTION) {
		 dispose();
      }
   }

}

/**
 * The constructor returns once the frame shows, so these prints run before any button is pressed
 * and see the empty starting strings.
 */
public static void main(String[] argc) throws Exception {
  System.out.println("calling GetFields");
  String values[] = {"", "", ""};
  new GetFields(values);
  System.out.println("userid"+values[0]);
  System.out.println("old pass<hidden>");
  System.out.println("new pass<hidden>");
}//end of main
/**
 * Holds the caller's array by reference; null when the no-arg constructor was used.
 */
String[] values = null;
}//end of class
