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

/** A class to display the response script. 
 *  This object will read the response script and display it
 *  so that the user can read the response directly there. 
 */
public class ViewOutputScript extends JFrame {

	public ViewOutputScript (Profile profile) {
		StringBuffer response = new StringBuffer();
		Container con = getContentPane(); // Inherit main window
		ImageIcon imageicon = new ImageIcon (MhxHome.getImageResource("mhub_logo_white.gif"));
		setIconImage (imageicon.getImage());
		setTitle(I18NTemplate.getString("viewresponsetitle"));
		boolean isReadErrorShown = false;
		try {
			String responseFilePath = profile.getResponsePath();
			BufferedReader responseFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(responseFilePath)));
			String responseLine = responseFileReader.readLine();
			// Each line gets a newline back. So a file holding a single empty line still counts as
			// non-empty and is displayed.
			while (responseLine != null) {
				response.append(responseLine).append("\n");
				responseLine = responseFileReader.readLine();
			}
			responseFileReader.close();
 		} catch (FileNotFoundException e){
			JOptionPane.showMessageDialog (this, I18NTemplate.getString("message50"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
			isReadErrorShown = true;
		} catch(IOException e) {
			JOptionPane.showMessageDialog(this, I18NTemplate.getString("message51"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
			isReadErrorShown = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, I18NTemplate.getString("message49"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
			isReadErrorShown = true;
		}

		// An empty file shows the same warning as a missing file, unless an error was already
		// shown. In that case the frame is disposed without being displayed.
		if (response.length() <= 0) {
			if (!isReadErrorShown) {
				JOptionPane.showMessageDialog(this, I18NTemplate.getString("message50"), I18NTemplate.getString("warningtitle"), JOptionPane.WARNING_MESSAGE, imageicon);
			}
			dispose();
		} else {
			JTextArea  display = new JTextArea(response.toString(), 6, 60);
			display.setBackground (Color.white); //To Set the background colour of part of UI to white
			JScrollPane scrollPane = new JScrollPane (display);
			con.add(scrollPane);
			setIconImage (imageicon.getImage());
			setResizable (false); // Not to allow the user to resize the screen
			setSize(540,165); // Set the size of the UI
			setLocation (180,140); // Set the location of the UI
			setVisible (true); // Display
		}
	}
}
