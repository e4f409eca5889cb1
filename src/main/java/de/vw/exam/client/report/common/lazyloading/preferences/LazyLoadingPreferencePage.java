/*
 * Shows and edits the lazy-loading preferences on a workbench preference page. createContents
 * builds a check box for lazy loading and a group of three radio buttons for the load policy. It
 * fills them from LazyLoadingPreferences and disables the group whenever the check box is cleared.
 * performOk writes the check box and the selected policy to the plugin's preference store, and
 * performDefaults resets the widgets from that store's defaults. The workbench passed to init is
 * kept only to attach help to the page in createContents.
 */
package de.vw.exam.client.report.common.lazyloading.preferences;

import de.vw.exam.client.report.common.Activator;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingPreferenceConstants;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingPreferences;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LazyLoadingPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Set by init and read only when help is attached to this page's control.
     */
    private IWorkbench workbench;

    private Button lazyButton;

    private Button alwaysBtn;
    private Button promptBtn;
    private Button neverBtn;

    private Group policyGroup;

    public LazyLoadingPreferencePage()
    {
        super();
        // This is the same store LazyLoadingPreferenceInitializer fills, so performDefaults sees
        // the defaults registered there.
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Preferences for lazy loading ReportProjects.");
    }

    @Override
    protected Control createContents(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        lazyButton = new Button(container, SWT.CHECK);
        lazyButton.setText("Load ReportProjects lazy");
        lazyButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Runs on every toggle so that the policy radios can only be used while lazy
                // loading is checked.
                updateEnablement();
            }
        });

        policyGroup = new Group(container, SWT.NONE);
        policyGroup.setText("Create database connections automatically");
        policyGroup.setLayout(new GridLayout());
        policyGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Composite inner = new Composite(policyGroup, SWT.NONE);
        inner.setLayout(new GridLayout());
        inner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        alwaysBtn = new Button(inner, SWT.RADIO);
        alwaysBtn.setText("Always");
        alwaysBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        promptBtn = new Button(inner, SWT.RADIO);
        promptBtn.setText("Ask user");
        promptBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        neverBtn = new Button(inner, SWT.RADIO);
        neverBtn.setText("Never");
        neverBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The widgets must hold their values before updateEnablement runs, because it reads the
        // check box selection.
        initValues();
        updateEnablement();

        RCPTools.setExamHelp(workbench, getControl(), this);

        return container;
    }

    @Override
    public boolean performOk()
    {
        IPreferenceStore store = getPreferenceStore();
        store.setValue(LazyLoadingPreferenceConstants.LAZY_LOADING, lazyButton.getSelection());
        // default is: always
        String value = LazyLoadingPreferenceConstants.ALWAYS;
        // If no radio is selected, the ALWAYS value set above is stored, for example after
        // performDefaults matched none of them.
        if (promptBtn.getSelection())
            value = LazyLoadingPreferenceConstants.PROPMT;
        else if (neverBtn.getSelection())
            value = LazyLoadingPreferenceConstants.NEVER;
        store.setValue(LazyLoadingPreferenceConstants.LOAD_POLICY, value);

        return super.performOk();
    }

    @Override
    protected void performDefaults()
    {
        // Reads the store's defaults, not its current values; with the initializer's defaults this
        // checks the box and selects Always.
        lazyButton.setSelection(getPreferenceStore().getDefaultBoolean(LazyLoadingPreferenceConstants.LAZY_LOADING));

        String policy = getPreferenceStore().getDefaultString(LazyLoadingPreferenceConstants.LOAD_POLICY);
        // Each radio gets its own comparison, so a default policy matching none of the three
        // leaves all of them unselected.
        neverBtn.setSelection(LazyLoadingPreferenceConstants.NEVER.equals(policy));
        promptBtn.setSelection(LazyLoadingPreferenceConstants.PROPMT.equals(policy));
        alwaysBtn.setSelection(LazyLoadingPreferenceConstants.ALWAYS.equals(policy));

        // Needed because setSelection in code does not fire the check box's selection listener, so
        // enablement would not follow the restored value.
        updateEnablement();

        super.performDefaults();
    }

    private void initValues()
    {
        // The current values come through LazyLoadingPreferences rather than directly from the
        // page's store.
        lazyButton.setSelection(LazyLoadingPreferences.isLazy());

        String policy = LazyLoadingPreferences.getPolicy();
        // Any policy other than NEVER or PROPMT, including null, falls back to selecting Always.
        if (LazyLoadingPreferenceConstants.NEVER.equals(policy))
            neverBtn.setSelection(true);
        else if (LazyLoadingPreferenceConstants.PROPMT.equals(policy))
            promptBtn.setSelection(true);
        else
            alwaysBtn.setSelection(true);
    }

    /**
     * Enables or disables the policy group and each of its three radios together, following the
     * lazy-loading check box.
     */
    protected void updateEnablement()
    {
        boolean lazyActive = lazyButton.getSelection();
        policyGroup.setEnabled(lazyActive);
        alwaysBtn.setEnabled(lazyActive);
        promptBtn.setEnabled(lazyActive);
        neverBtn.setEnabled(lazyActive);
    }

    public void init(IWorkbench wb)
    {
        this.workbench = wb;
    }

}
