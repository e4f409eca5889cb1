package de.vw.exam.client.utilities.util.image;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;

/**
 * Puts overlay images on base images.
 */
public final class ImageDecorator {
    private ImageDecorator() {
    }

    /**
     * @param quadrant Where the overlay goes, one of the IDecoration positions, e.g. IDecoration.BOTTOM_RIGHT.
     * @return The descriptor of the base image with the overlay drawn on it.
     */
    public static ImageDescriptor decorateImage(ImageDescriptor base, ImageDescriptor overlay, int quadrant) {
        return new DecorationOverlayIcon(base, overlay, quadrant);
    }
}
