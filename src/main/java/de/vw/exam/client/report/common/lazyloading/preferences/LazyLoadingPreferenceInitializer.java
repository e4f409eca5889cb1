package de.vw.exam.client.report.common.lazyloading.preferences;

import de.vw.exam.client.report.common.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class LazyLoadingPreferenceInitializer extends AbstractPreferenceInitializer
{
    @Override
    public void initializeDefaultPreferences()
    {
    	IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
        // These defaults match the fallbacks on the preference page: lazy loading on, and the
        // policy "always".
        prefs.setDefault("de.exam.common.reportmanagerlazyLoading", true);
        prefs.setDefault("de.exam.common.reportmanagerloadPolicy", "always");
    }
}
