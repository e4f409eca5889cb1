package de.vw.exam.client.utilities.hibernate;

import org.eclipse.osgi.util.NLS;

/**
 * Translated messages of this package.
 */
public class Translated extends NLS {
    private static final String BUNDLE_NAME = "de.vw.exam.client.utilities.hibernate.translated"; //$NON-NLS-1$

    /**
     * {0} is the project name.
     */
    public static String jobErrorInitializingProjectDbConnection;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Translated.class);
    }

    private Translated() {
    }
}
