package de.vw.exam.client.report.common.lazyloading;

import de.vw.exam.client.report.common.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Static access to the plug-in preference store. The store is fetched once at class load, so
 * Activator.getDefault must already be set by then.
 */
public class LazyLoadingPreferences {
    /**
     * Constructor preventing instantiation of this class.
     */
    private LazyLoadingPreferences() {
    }

    /**
     * Manager for preferences.
     */
    private static final IPreferenceStore STORE = Activator.getDefault().getPreferenceStore();

    /**
     * Checks if lazy loading is activated in the user preferences.
     * 
     * @return true, if lazy loading is set as user preference; false otherwise.
     */
    public static boolean isLazy() {
        return STORE.getBoolean(LazyLoadingPreferenceConstants.LAZY_LOADING);
    }

    /**
     * Gets the lazy loading policy.
     * 
     * @return The lazy loading policy.
     */
    public static String getPolicy() {
        return STORE.getString(LazyLoadingPreferenceConstants.LOAD_POLICY);
    }
}
