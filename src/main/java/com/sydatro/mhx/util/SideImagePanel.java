package com.sydatro.mhx.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * This class defines the left side image panel on the <code>ProfileSetup</code> UI
 */
class SideImagePanel extends JPanel {
    /**
     * The image
     */
    Image image;

    /**
     * Cretes a <code>SideImagePanel</code> with the given <code>image</code>
     * @param image The image
     */
    public SideImagePanel(Image image) {
        this.image = image;
    }

    /**
     * The method which paints the <code>SideImagePanel</code>
     * @param g The graphics context
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Background is set on each paint so the area outside the image shows white.
        setBackground(Color.white);
        // The image is drawn scaled to a fixed 364 by 319 at the top left, whatever the panel
        // size; passing this lets the panel repaint as image data arrives.
        g.drawImage(image, 0, 0, 364, 319, this);
    }
}
