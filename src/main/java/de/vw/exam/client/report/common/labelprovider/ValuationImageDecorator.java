package de.vw.exam.client.report.common.labelprovider;

import de.vw.exam.client.report.datamodel.AdminTest;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageDecorator;
import de.vw.exam.client.utilities.util.image.ImageHelper;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Image decorator for the valuation enumerations.
 */
public class ValuationImageDecorator {
    private static final String TEST = "test"; //$NON-NLS-1$
    private static final String ADMINTEST = "admintest"; //$NON-NLS-1$
    private static final String GRP = "group"; //$NON-NLS-1$
    private static final String REPORT = "report"; //$NON-NLS-1$
    private static final String COLLECTION = "collection"; //$NON-NLS-1$

    private ValuationImageDecorator() {
        // Prevent instantiation.
    }

    /**
     * Gets a composite image for the given object. The image consists out of
     * the valuations image and suitable icon.
     * 
     * @param obj The model object for an image is needed.
     * @return Returns the combined image or {@code null}.
     */
    public static Image getDecoratedImage(Object obj) {
        // Test and Grp always use their valuation; a Report does so only when its valuation is
        // non-null, otherwise it falls through to the plain workbench icon.
        if (obj instanceof Test) {
            Test test = (Test)obj;
            ValuationEnum val = test.getValuation();
            return getDecoratedImage(obj, val);
        } else if (obj instanceof Grp) {
            Grp grp = (Grp)obj;
            ValuationEnum val = grp.getValuation();
            return getDecoratedImage(obj, val);
        } else if (obj instanceof Report) {
            Report report = (Report)obj;
            ValuationEnum val = report.getValuation();
            if (val != null) {
                return getDecoratedImage(obj, val);
            }
        }

        // fall back to default
        IWorkbenchAdapter adapter = Platform.getAdapterManager().getAdapter(obj, IWorkbenchAdapter.class);
        if (adapter != null) {
            return ImageHelper.getImage(adapter.getImageDescriptor(obj));
        }

        // even fall back failed
        return null;
    }

    /**
     * Gets a composite image for the given object. The image consists out of
     * the valuations image and suitable icon.
     * 
     * @param obj The model object for an image is needed.
     * @param valuation The valuation for which the image has to be searched.
     * @return Returns the combined image or {@code null}.
     */
    public static Image getDecoratedImage(Object obj, ValuationEnum valuation) {
        // The cache key is a type prefix plus the valuation ordinal. For example, a Test whose
        // valuation has ordinal 2 gets the key "test2".
        String key = null;
        // AdminTest is checked before Test so that an AdminTest that is also a Test gets its own
        // key and icon.
        if (obj instanceof AdminTest) {
            key = ADMINTEST + valuation.ordinal();
        } else if (obj instanceof Test) {
            key = TEST + valuation.ordinal();
        } else if (obj instanceof Grp) {
            key = GRP + valuation.ordinal();
        } else if (obj instanceof Report) {
            Report report = (Report)obj;
            key = REPORT + valuation.ordinal();
            // Collection reports replace the report key, so their decorated icon is cached apart
            // from that of plain reports.
            if (report.isCollection()) {
                key = COLLECTION + valuation.ordinal();
            }
        }

        // Objects of any other type get no key and fall back to the undecorated adapter image,
        // which is not cached here.
        if (key != null) {
            return getOrCreateImage(key, obj, valuation);
        }

        // fall back to default
        IWorkbenchAdapter adapter = Platform.getAdapterManager().getAdapter(obj, IWorkbenchAdapter.class);
        if (adapter != null) {
            return ImageHelper.getImage(adapter.getImageDescriptor(obj));
        }

        // even fall back failed
        return null;
    }

    /**
     * @param key Key or the image
     * @param obj Model object
     * @param val Valuation of the object
     * @return Returns the composite image, either from registry or newly created.
     */
    private static Image getOrCreateImage(String key, Object obj, ValuationEnum val) {
        // Images are shared through the registry by key, so each type and valuation pair is
        // created once and every caller gets the same Image instance.
        Image image = ImageHelper.getImage(key);
        if (image == null) {
            image = createImage(obj, val);
            ImageHelper.putImage(key, image);
        }

        return image;
    }

    /**
     * Creates the composite image from image descriptor of the object and valuation image.
     * 
     * @param obj Model object
     * @param valuation Valuation of the object
     * @return Returns a new composite image.
     */
    private static Image createImage(Object obj, ValuationEnum valuation) {
        IWorkbenchAdapter adapter = Platform.getAdapterManager().getAdapter(obj, IWorkbenchAdapter.class);

        ImageDescriptor baseImage = adapter.getImageDescriptor(obj);
        ImageDescriptor overlay = getValuationOverlay(valuation);
        ImageDescriptor descr = ImageDecorator.decorateImage(baseImage, overlay, IDecoration.BOTTOM_RIGHT);

        // This creates a new image on every call; getOrCreateImage stores it so that this runs
        // only once per key.
        return descr.createImage();
    }

    /**
     * Any valuation other than PASS, OPEN, FAIL and ERROR gets the info overlay.
     */
    private static ImageDescriptor getValuationOverlay(ValuationEnum valuation) {
        switch (valuation) {
            case PASS:
                return ImageHelper.getImageDescriptor(ImageConstants.OVERLAY_PASS);
            case OPEN:
                return ImageHelper.getImageDescriptor(ImageConstants.OVERLAY_OPEN);
            case FAIL:
                return ImageHelper.getImageDescriptor(ImageConstants.OVERLAY_FAIL);
            case ERROR:
                return ImageHelper.getImageDescriptor(ImageConstants.OVERLAY_ERROR);
            default:
                return ImageHelper.getImageDescriptor(ImageConstants.OVERLAY_INFO);
        }
    }
}
