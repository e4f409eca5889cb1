package de.vw.exam.client.report.common.lazyloading;

import de.vw.exam.client.report.common.Activator;

/**
 * Contains constants for accessing the preference pages settings for lazy loading of report projects.
 */
public class LazyLoadingPreferenceConstants {
    /**
     * Name of the preference doing the lazy loading.
     */
    public static final String LAZY_LOADING = Activator.PLUGIN_ID + "lazyLoading";
    /**
     * Name of the preference giving a policy for the lazy loading.
     */
    public static final String LOAD_POLICY = Activator.PLUGIN_ID + "loadPolicy";

    /**
     * Means that lazy loading will always be done.
     */
    public static final String ALWAYS = "always";
    /**
     * Means that the user will be asked if lazy loading should be done.
     */
    public static final String PROPMT = "prompt";
    /**
     * Means that lazy loading will never be done.
     */
    public static final String NEVER = "never";

    /**
     * Constructor preventing instantiation of this class.
     */
    private LazyLoadingPreferenceConstants() {
    }
}
