package de.vw.exam.client.utilities.util.image;

/**
 * Paths of the shared images, usable as keys of {@link ImageHelper}.
 */
public final class ImageConstants {
    public static final String OVERLAY_PASS = "icons/ovr_pass.png"; //$NON-NLS-1$
    public static final String OVERLAY_OPEN = "icons/ovr_open.png"; //$NON-NLS-1$
    public static final String OVERLAY_FAIL = "icons/ovr_fail.png"; //$NON-NLS-1$
    public static final String OVERLAY_ERROR = "icons/ovr_error.png"; //$NON-NLS-1$
    public static final String OVERLAY_INFO = "icons/ovr_info.png"; //$NON-NLS-1$

    private ImageConstants() {
    }
}
