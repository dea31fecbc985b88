package com.sydatro.mhx.util;

import java.awt.Color;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** A class to view the input script. */
public class ViewInputScript extends JFrame {
	/**
	 * Constructor for ViewInputScript. Reads the input script
	 * and displays in a window. Alerts the user of its absence or
	 * inability to read the script otherwise.
	 * @param profile the profile.
	 */
	public ViewInputScript(Profile profile) {
		// Only the first line of the input script is read and shown.
		String script = null;
		setTitle(I18NTemplate.getString("viewscripttitle"));// set title of the script viewer

		Container con = getContentPane(); // Inherit main window
		ImageIcon imageicon = new ImageIcon (MhxHome.getImageResource("mhub_logo_white.gif"));
		setIconImage(imageicon.getImage());
		boolean isScriptReadErrorShown = false;
	    try {
		   BufferedReader br = new BufferedReader (new InputStreamReader (new FileInputStream (profile.getInputScriptPath()) ));
		   script = br.readLine();
		   br.close();
		} catch ( FileNotFoundException e ) {
			JOptionPane.showMessageDialog(this, I18NTemplate.getString("message20"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);

			// Boolean set so that second message not shown.
			isScriptReadErrorShown = true;
		}catch ( IOException e ) {
			JOptionPane.showMessageDialog(this, I18NTemplate.getString("message48"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
			// Boolean set so that second message not shown.
			isScriptReadErrorShown = true;
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, I18NTemplate.getString("message49"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
			// Boolean set so that second message not shown.
			isScriptReadErrorShown = true;
		}

		// Let me assume that all scripts will have a Command= field followed by a pipe; other lines are shown as they are

		if (script != null && script.trim().length() != 0) {
			// The command is the text before the first pipe, with an optional "Command=" prefix.
			int cmdIndex = script.indexOf("|");

			// Without a pipe, the split falls before the last character, which the tail substring
			// then keeps, so no text is lost.
			if (cmdIndex < 0)
				cmdIndex = script.length() - 1;

			String cmd = script.substring(0, cmdIndex);
			String prefix = cmd.startsWith("Command=") ? "Command=" : "";
			String command = cmd.substring(prefix.length(), cmdIndex);
			// Known command names are swapped for their localized labels. Any other name is shown
			// as written.
			if (command.equals("Login"))
			 	command = new String(I18NTemplate.getString("logincommand"));
			if (command.equals("Logout"))
			 	command = new String(I18NTemplate.getString("logoutcommand"));
			if (command.equals("Submit"))
				command = new String(I18NTemplate.getString("submitcommand"));
			if (command.equals("Retrieve"))
				command = new String(I18NTemplate.getString("retrievecommand"));
			if (command.equals("List"))
				command = new String(I18NTemplate.getString("listcommand"));
			if (command.equals("Delete"))
				command = new String(I18NTemplate.getString("deletecommand"));
			if (command.equals("Update"))
				command = new String(I18NTemplate.getString("updatecommand"));
			if (command.equals("Validate"))
				command = new String(I18NTemplate.getString("validatecommand"));
			if (command.equals("ValidateSender"))
				command = new String(I18NTemplate.getString("validatesendercommand"));

			// The prefix, the command and the rest of the line from the pipe onward are shown
			// together in order.
			JTextArea display = new JTextArea ( prefix+command+script.substring(cmdIndex),6,60);
			JScrollPane scrollPane = new JScrollPane (display);
			display.setBackground (Color.white); //To Set the background colour of part of UI to white
			con.add(scrollPane);
			setIconImage (imageicon.getImage());
			setResizable (false); // Not to allow the user to resize the screen
			setSize(540,165); // Set the size of the UI
			setLocation (180,140); // Set the location of the UI
			setVisible (true); // Display
		} else {
			// A blank or missing first line gives the "not found" warning, unless a read error was
			// already reported, and the frame is disposed instead of shown.
			if (!isScriptReadErrorShown) {
				JOptionPane.showMessageDialog(this, I18NTemplate.getString("message20"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
			}
			dispose();
		}
	}
}
