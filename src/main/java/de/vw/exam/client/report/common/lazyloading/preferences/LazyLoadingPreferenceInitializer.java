/*
 * Registers the default lazy-loading preferences in the plugin's preference store: lazy loading on
 * and the load policy ALWAYS. The preference page's Restore Defaults reads these values back
 * through getDefaultBoolean and getDefaultString.
 */
package de.vw.exam.client.report.common.lazyloading.preferences;

import de.vw.exam.client.report.common.Activator;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingPreferenceConstants;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class LazyLoadingPreferenceInitializer extends AbstractPreferenceInitializer
{
    @Override
    public void initializeDefaultPreferences()
    {
    	IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
        prefs.setDefault(LazyLoadingPreferenceConstants.LAZY_LOADING, true);
        prefs.setDefault(LazyLoadingPreferenceConstants.LOAD_POLICY, LazyLoadingPreferenceConstants.ALWAYS);
    }
}
