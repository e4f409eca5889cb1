package de.vw.exam.client.utilities.util.image;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Keeps the shared images in an image registry, which disposes them with the display.
 */
public final class ImageHelper {
    private static ImageRegistry registry;

    private ImageHelper() {
    }

    private static synchronized ImageRegistry getRegistry() {
        if (registry == null) {
            registry = new ImageRegistry(Display.getDefault());
        }
        return registry;
    }

    /**
     * @return The image registered under the key, or null if there is none.
     */
    public static Image getImage(String key) {
        return getRegistry().get(key);
    }

    /**
     * Registers an image under a key that is not registered yet.
     */
    public static void putImage(String key, Image image) {
        getRegistry().put(key, image);
    }

    /**
     * @return The shared image of the descriptor, created at the first call.
     */
    public static Image getImage(ImageDescriptor descriptor) {
        String key = descriptor.toString();
        if (getRegistry().getDescriptor(key) == null) {
            getRegistry().put(key, descriptor);
        }
        return getImage(key);
    }

    /**
     * @param path Path of an image in this bundle, e.g. one of {@link ImageConstants}.
     * @return Its descriptor, or null if the bundle has no such image.
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        ImageDescriptor descriptor = getRegistry().getDescriptor(path);
        if (descriptor == null) {
            descriptor = ResourceLocator.imageDescriptorFromBundle(ImageHelper.class, path).orElse(null);
            if (descriptor != null) {
                getRegistry().put(path, descriptor);
            }
        }
        return descriptor;
    }
}
