/*
 * Small status window that shows one localized message with the link icon, titled from
 * I18NTemplate. The constructor builds, sizes and shows the frame at once and then stores itself
 * in the static field, so the static close method can hide and dispose it from elsewhere. Only the
 * most recently built window is held, and close needs one to have been built first.
 */
package com.sydatro.mhx.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class TestConnectionUI extends JFrame {

    private Container con;
    private ImageIcon buttonicon1 = new ImageIcon(MhxHome.getImageResource("link.gif"));
    private ImageIcon buttonicon2 = new ImageIcon(MhxHome.getImageResource("butt_cancel.gif"));
    private ImageIcon buttonicon3 = new ImageIcon(MhxHome.getImageResource("butt_cancel_ov.gif"));
    private ImageIcon imageicon = new ImageIcon(MhxHome.getImageResource("mhub_logo_white.gif"));
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JLabel imgLabel;
    private JLabel msgLabel;
    private JLabel cancel;
    private FlowLayout flow;
    private static JFrame f;
    private GridLayout tConnGrid;

    public TestConnectionUI() {
        setTitle(I18NTemplate.getString("connstatustitle"));

        con = getContentPane();
        setIconImage(imageicon.getImage());

        // A default GridLayout has one row with one column per component, so the single label
        // fills the panel.
        tConnGrid = new GridLayout();
   		mainPanel  = new JPanel(tConnGrid);            
       
        msgLabel = new JLabel(I18NTemplate.getString("connstatusmsg"), buttonicon1, SwingConstants.CENTER);
        mainPanel.add(msgLabel);
        
        mainPanel.setBorder(new EmptyBorder(new Insets(5, 10, 10, 5)));

        setBackground(Color.white);
        con.setBackground(Color.white);
        mainPanel.setBackground(Color.white);

		con.setLayout(new BorderLayout());
        con.add(mainPanel, BorderLayout.CENTER);

        // Size and place the frame relative to the panel and the screen
        setResizable(false);
        // Despite the names, these two hold the panel's preferred size and the next two hold the
        // screen size.
        int screenWidth = (int) mainPanel.getPreferredSize().getWidth();
        int screenHeight = (int) mainPanel.getPreferredSize().getHeight();
        int locWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int locHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();

        // Example: a 200x30 panel on a 1920x1080 screen gives a 300x90 frame at x (1920-200)/4 =
        // 430, y (1080-30)/8 = 131.
        setSize(screenWidth + 100, screenHeight * 3);
        setLocation((locWidth - screenWidth) / 4, (locHeight - screenHeight) / 8);
        System.out.println("ProfileSetup ScreenWidth : " + screenWidth);
        System.out.println("ProfileSetup ScreenHeight : " + screenHeight);
        System.out.println("ProfileSetup LocWidth : " + locWidth);
        System.out.println("ProfileSetup LocWidth : " + locWidth);        
        
        setVisible(true);
        
        // Stored statically so close() can reach this window; each new construction replaces the
        // reference.
        f = this;
    }


    private void buttonAction() {
        close();
    }


    public static void main(String[] srgs) {
        System.out.println("Starting UI Connection");
        new TestConnectionUI();
    }


    /**
     * Hides and then disposes the window held in f, releasing its native resources.
     */
    public static void close() {
        f.setVisible(false);
        f.dispose();
    }
}
