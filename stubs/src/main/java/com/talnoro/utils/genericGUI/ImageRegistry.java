/*
 * Stand-in for the host's image registry: images by class-path location; a blank 16x16 image where
 * the host's image is not here.
 */
package com.talnoro.utils.genericGUI;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public final class ImageRegistry {

    private ImageRegistry() {
    }

    public static ImageIcon getImage(String path) {
        URL url = ImageRegistry.class.getClassLoader().getResource(path);
        return url == null ? new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)) : new ImageIcon(url);
    }
}
