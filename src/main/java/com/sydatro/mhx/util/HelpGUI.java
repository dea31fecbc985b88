/*
 * Opens a full-screen help browser with a tree of help topics on the left of a split pane and an
 * HTML viewer on the right. createNodes fills the tree with two topic groups, and each leaf
 * carries a BookInfo naming a page and its URL. The selection listener loads a leaf's URL into the
 * shared htmlPane through displayURL. The viewer starts on HelpGUI.html, and the pages and the
 * logo are located through MhxHome.
 */
package com.sydatro.mhx.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class HelpGUI extends JFrame{

   private Toolkit tool = Toolkit.getDefaultToolkit();

   private JScrollPane htmlView;
   private JEditorPane htmlPane;
   private JSplitPane splitPane;
   private DefaultMutableTreeNode top;
   /**
    * final, so the anonymous listener reads the field assigned once in the constructor.
    */
   private final JTree tree;
   private URL helpURL;

   public HelpGUI(){

      Dimension windSize = tool.getScreenSize();
      top = new DefaultMutableTreeNode("MHAccess GUI Help");
      // Nodes are built before the JTree exists, so the tree shows the full hierarchy from the
      // start.
      createNodes(top);
      ImageIcon imageicon = new ImageIcon(MhxHome.getImageResource(
	     "mhub_logo_white.gif"));
      tree = new JTree(top);
      // Single selection keeps getLastSelectedPathComponent pointing at the one chosen node.
      tree.getSelectionModel().setSelectionMode(
      TreeSelectionModel.SINGLE_TREE_SELECTION);

      tree.addTreeSelectionListener(new TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent tse) {
            DefaultMutableTreeNode node =
               (DefaultMutableTreeNode)
               tree.getLastSelectedPathComponent();
            if (node == null)
            //Nothing is selected.
            return;

            Object nodeInfo = node.getUserObject();
            // Only leaves carry BookInfo user objects; group and root nodes hold plain Strings, so
            // the cast is limited to leaves.
            if (node.isLeaf()) {
               BookInfo book = (BookInfo)nodeInfo;
               displayURL(book.bookURL);
            }
         }
      });

      try{
	    htmlPane = new JEditorPane(MhxHome.getHelpResource(
	    "HelpGUI.html"));
	  }
	  catch(IOException ioe){
	    ioe.printStackTrace();
	  }

      htmlPane.setEditable(false);
      htmlView = new JScrollPane(htmlPane);

      splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,tree,
	  htmlView);
      splitPane.setOneTouchExpandable(true);
      // The tree pane starts 200 pixels wide; one-touch arrows can collapse either side.
      splitPane.setDividerLocation(200);
      splitPane.setDividerSize(10);
      
      this.setIconImage(imageicon.getImage());
      getContentPane().add(splitPane);
      this.pack();
      // setSize after pack overrides the packed size, so the window takes the full screen size
      // read at construction.
      this.setSize(windSize);
      this.setResizable(true);
      this.setVisible(true);
   }

   /**
    * JTree labels a node with its user object's toString, so bookName is the text shown for each
    * page.
    */
   private class BookInfo{
      public String bookName;
      public URL bookURL;

      public BookInfo(String book, String filename){
         bookName = book;
         try {
            bookURL = MhxHome.getHelpResource(filename);
         } catch (MissingResourceException exc) {
            System.err.println("Attempted to create a BookInfo with a " +
			    "bad URL: " + bookURL);
            bookURL = null;
         }
      }

      public String toString() {
         return bookName;
      }
  }

  private void displayURL(URL url) {
      try {
      // setPage loads the URL into the same pane that shows every topic; read failures are only
      // logged.
      htmlPane.setPage(url);
			}
		catch (IOException e){
		  System.err.println("Attempted to read a bad URL: " + url);
		}
	}

  /**
   * Adds two groups under top, application help and GUI help, each a list of leaves pairing a
   * display name with an HTML file name; the order of add calls is the order shown.
   */
  private void createNodes(DefaultMutableTreeNode top){

     DefaultMutableTreeNode topic = null;
     DefaultMutableTreeNode sub_topic = null;
     topic = new DefaultMutableTreeNode(
     "MHAccess Application Help");
     top.add(topic);
     //first topic under main topic
     sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "MHAccess","MHAccess.html"));
     topic.add(sub_topic);
     //second topic
     sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "Profile","Profile.html"));
     topic.add(sub_topic);
     sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "Connection","RasConnect.html"));
     topic.add(sub_topic);
     sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "SDT Transporter","SDTTransporter.html"));
     topic.add(sub_topic);
     sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "Window Monitor","WindowMonitor.html"));
     topic.add(sub_topic);
     sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "FTP Transporter","FTPTransporter.html"));
     topic.add(sub_topic);
     sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "MHX Progress","MHXProgress.html"));
     topic.add(sub_topic);

     topic = new DefaultMutableTreeNode(
     	"MHAccess GUI Help");
     top.add(topic);
	 sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "Main Interface","UserInterfaceModule.html"));
     topic.add(sub_topic);
	 sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "Create Profile","CreateProfile.html"));
     topic.add(sub_topic);
	 sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "Set Active Profile","SetActiveProfile.html"));
     topic.add(sub_topic);
	 sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "Change Password","PasswordChange.html"));
     topic.add(sub_topic);
	 sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "Send Request","SendRequest.html"));
     topic.add(sub_topic);
	 sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "Receive Request","ReceiveRequest.html"));
     topic.add(sub_topic);
	 sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "List Request","ListRequest.html"));
     topic.add(sub_topic);
	 sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "Delete Request","DeleteRequest.html"));
     topic.add(sub_topic);
	 sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "View Input Script","ViewInputScript.html"));
     topic.add(sub_topic);
	 sub_topic = new DefaultMutableTreeNode(new BookInfo(
	   "View Output Script","ViewOutputScript.html"));
     topic.add(sub_topic);
   }

  /**
   * Builds and shows the window directly on the main thread.
   */
  public static void main(String s[]){

    new HelpGUI();

  }//end of main

}//end of class
