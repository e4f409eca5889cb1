/*
 * Checks what the workbench starts for this bundle. It covers the activator and the defaults of
 * the lazy loading preferences, and the lazy loading preference page, driven through its buttons
 * by label. It also covers ReportProjectLoader's early startup, which connects open report
 * projects in jobs when lazy loading is off. Preference values are set first through
 * ReportTestSupport.preferences because the store is shared with other test classes. The early
 * startup test turns lazy loading back on at its end.
 */
package de.vw.exam.client.report.common;

import static de.vw.exam.client.report.common.ReportTestSupport.button;
import static de.vw.exam.client.report.common.ReportTestSupport.createProject;
import static de.vw.exam.client.report.common.ReportTestSupport.preferences;
import static de.vw.exam.client.report.common.ReportTestSupport.press;
import static de.vw.exam.client.report.common.ReportTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.report.common.lazyloading.CreateDbConnectionJob;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingPreferenceConstants;
import de.vw.exam.client.report.common.lazyloading.startup.ReportProjectLoader;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbKind;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * What the workbench starts: the bundle, its preferences, their page and the startup.
 */
public class PluginTest {
    /**
     * Id of the page; open passes it as the only page the dialog shows.
     */
    private static final String PAGE_ID = "de.exam.common.reportmanager.lazyLoadingPreferencePage";

    @Test
    public void bundleStartsWithPreferenceDefaults() {
        assertNotNull(Activator.getDefault());
        assertEquals(Bundle.ACTIVE, Platform.getBundle(Activator.PLUGIN_ID).getState());
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        // Defaults are read rather than current values, which other tests change: lazy loading is
        // on and the policy is ALWAYS.
        assertTrue(store.getDefaultBoolean(LazyLoadingPreferenceConstants.LAZY_LOADING));
        assertEquals(LazyLoadingPreferenceConstants.ALWAYS, store.getDefaultString(LazyLoadingPreferenceConstants.LOAD_POLICY));
    }

    @Test
    public void preferencePageStoresPolicyAndRestoresDefaults() {
        IPreferenceStore store = preferences(true, LazyLoadingPreferenceConstants.ALWAYS);
        Object[] helpAndEnabled = ui(() -> {
            Shell shell = open();
            // The dialog is kept as its shell's data, and the page control's org.eclipse.ui.help
            // data holds its help context id.
            Object help = ((IDialogPage)((PreferenceDialog)shell.getData()).getSelectedPage()).getControl().getData(
                    "org.eclipse.ui.help");
            // Unticking lazy loading disables the policy radio buttons, which is recorded as
            // false, false.
            press(button(shell, "Load ReportProjects lazy"), false);
            Object[] seen = { help, button(shell, "Always").isEnabled(), button(shell, "Never").isEnabled() };
            press(button(shell, "Load ReportProjects lazy"), true);
            // Setting a radio button's selection does not clear its siblings, so Always is cleared
            // by hand before Never is pressed; OK then stores NEVER.
            button(shell, "Always").setSelection(false);
            press(button(shell, "Never"), true);
            press(button(shell, JFaceResources.getString("PreferencesDialog.okButtonLabel")), true);
            return seen;
        });
        assertArrayEquals(new Object[] { Activator.PLUGIN_ID + ".LazyLoadingPreferencePage", false, false }, helpAndEnabled);
        assertEquals(LazyLoadingPreferenceConstants.NEVER, store.getString(LazyLoadingPreferenceConstants.LOAD_POLICY));

        // The second dialog turns lazy loading off and picks Ask user. Restore Defaults must then
        // show lazy loading ticked and Always selected, and Cancel leaves the stored NEVER.
        boolean[] restored = ui(() -> {
            Shell shell = open();
            press(button(shell, "Load ReportProjects lazy"), false);
            button(shell, "Never").setSelection(false);
            press(button(shell, "Ask user"), true);
            press(button(shell, JFaceResources.getString("defaults")), true);
            boolean[] selection = { button(shell, "Load ReportProjects lazy").getSelection(), button(shell, "Always").getSelection(),
                    button(shell, "Ask user").getSelection(), button(shell, "Never").getSelection() };
            press(button(shell, IDialogConstants.CANCEL_LABEL), true);
            return selection;
        });
        assertArrayEquals(new boolean[] { true, true, false, false }, restored);
    }

    /**
     * Non-blocking, so open returns at once and the caller, already on the display thread, can
     * drive the widgets.
     */
    private static Shell open() {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE_ID, new String[] { PAGE_ID }, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog.getShell();
    }

    @Test
    public void earlyStartupConnectsOpenReportProjectsWhenNotLazy() throws Exception {
        IProject open = createProject("startopen", DbKind.ORACLE_SID, true);
        IProject closed = createProject("startclosed", DbKind.ORACLE_SID, true);
        closed.close(null);
        // Lazy loading is off, so the startup connects projects instead of waiting for them to be
        // used.
        preferences(false, LazyLoadingPreferenceConstants.ALWAYS);
        new ReportProjectLoader().earlyStartup();
        // Polls for up to about a minute for the open project's job to connect it.
        ReportTestSupport.waitFor(() -> DbFactory.getDbConnection(open) != null);
        // find(null) returns all jobs; every connection job still running is joined, so the closed
        // project is checked only once no job can still connect it.
        for (Job job : Job.getJobManager().find(null)) {
            if (job instanceof CreateDbConnectionJob) {
                job.join();
            }
        }
        assertNull(DbFactory.getDbConnectionUnsafe(closed));
        // Puts lazy loading back on, the default that other tests expect.
        preferences(true, LazyLoadingPreferenceConstants.ALWAYS);
    }
}
