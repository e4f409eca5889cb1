package de.vw.exam.client.report.common.lazyloading;

import de.vw.exam.client.report.common.Activator;
import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.types.BooleanByRef;
import de.vw.exam.shared.common.types.IntegerByRef;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.hibernate.HibernateException;

/**
 * Helper class to request database connections from projects trying to
 * ensure a consistent policy.
 */
public class LazyLoadingReportProjectHelper {
    /**
     * Constructor preventing instantiation of this class.
     */
    private LazyLoadingReportProjectHelper() {
    }

    /**
     * Gets the lazily loaded database connection of a report project. If the
     * database connection is not present, it will be loaded or not, depending
     * on the user's preferences.
     * 
     * @param project The report project for which the database connection shall be loaded.
     * @return The lazily loaded database connection, or the pre-loaded database connection if
     *         it is present, or null if report projects shall not be loaded in that place or the
     *         connection is asked for a project that is not an opened report project.
     */
    public static DbConnection getDbConnection(IProject project) {
        // if project is not an open report project return null
        if (!ProjectHelper.isOpenAndHasReportProjectNature(project)) {
            // Closed projects and projects without the report nature never trigger loading.
            return null;
        }

        // try to get connection
        DbConnection connection = DbFactory.getDbConnection(project);
        // An existing connection is returned without consulting the policy.
        if (connection == null) {
            // no active connection, get loading policy
            String policy = LazyLoadingPreferences.getPolicy();

            // if should never be loaded, return null
            if (LazyLoadingPreferenceConstants.NEVER.equals(policy)) {
                // Policies are compared as exact strings; any stored value other than NEVER or
                // PROPMT loads without asking.
                return null;
            }

            // if user should be prompted, do that. and if he denies, return null
            if (LazyLoadingPreferenceConstants.PROPMT.equals(policy) && !askUser(project)) {
                // When the toggle is checked, the prompt stores "always" or "never" under
                // LOAD_POLICY, which matches ALWAYS and NEVER.
                return null;
            }

            // create database connection
            try {
                // Failures are only logged and interruption is ignored. The result is read back
                // from DbFactory afterwards, so callers must handle null.
                createDbConnection(project);
            } catch (InvocationTargetException e) {
                Log.logger(LazyLoadingReportProjectHelper.class).error("Unable to create database connection", e);
            } catch (InterruptedException e) {
                // ignored
            }

            connection = DbFactory.getDbConnection(project);
        }

        return connection;
    }

    /**
     * Gets the lazily loaded database connection of a report project. If the
     * database connection is not present, it will be loaded or not, depending
     * on the user's preferences.
     * 
     * @param project The report project for which the database connection shall be loaded.
     * @return The lazily loaded database connection, or the pre-loaded database connection if
     *         it is present, or null if report projects shall not be loaded in that place or the
     *         connection is asked for a project that is not an opened report project.
     */
    public static DbConnection getDbConnection(IReportProject project) {
        return getDbConnection(project.convert());
    }

    /**
     * Initializes the database connections for all projects passed in as a parameter
     * if this is preferred by the user.
     * 
     * @param projects Projects for which the database connections shall be activated,
     *            if they are not already.
     */
    public static void initializeDbConnections(Collection<IProject> projects) {
        // get loading policy
        String policy = LazyLoadingPreferences.getPolicy();

        // if should never be loaded, nothing more to do
        if (LazyLoadingPreferenceConstants.NEVER.equals(policy)) {
            // With NEVER the whole batch stops before any project is examined.
            return;
        }

        // initialize some control variables
        boolean yesToAll = false;
        boolean noToAll = false;

        // create a collection of relevant projects that need to have their database connection created
        Collection<IProject> relevantProjects = getRelevantProjects(projects);
        // iterate over the projects creating the database connection for each if wanted
        for (IProject project : relevantProjects) {
            // get loading policy
            policy = LazyLoadingPreferences.getPolicy();

            // if should never be loaded, return
            if (LazyLoadingPreferenceConstants.NEVER.equals(policy)) {
                // The policy is re-read for each project because the prompt's toggle can store
                // NEVER partway through the batch, which ends the loop here.
                return;
            }

            // if no to all, return here
            if (noToAll) {
                return;
            }

            // check if the database connection is already loaded
            DbConnection connection = DbFactory.getDbConnection(project);
            // Checked again because a connection may have been created after the relevant list was
            // built.
            if (connection == null) {
                // database connection not loaded
                // if not yes to all and we should prompt, ask user
                if (!yesToAll && LazyLoadingPreferenceConstants.PROPMT.equals(policy)) {
                    // Prompts only under PROPMT and only until the user picks yes to all; an
                    // ALWAYS policy stored through the toggle also stops further prompts.
                    int answer = askUser(project, relevantProjects.size());
                    // No and any unlisted return code (such as a closed dialog) skip this project.
                    // No to all also skips it and ends the batch at the next iteration.
                    switch (answer) {
                        case IDialogConstants.NO_ID:
                            continue;
                        case IDialogConstants.YES_ID:
                            break;
                        case IDialogConstants.YES_TO_ALL_ID:
                            yesToAll = true;
                            break;
                        case IDialogConstants.NO_TO_ALL_ID:
                            noToAll = true;
                            continue;
                        default:
                            continue;
                    }
                }

                // create database connection
                try {
                    // Same handling as the single-project path: errors are logged and the batch
                    // carries on with the next project.
                    createDbConnection(project);
                } catch (InvocationTargetException e) {
                    Log.logger(LazyLoadingReportProjectHelper.class).error("Unable to create database connection", e);
                } catch (InterruptedException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Returns a copy of the passed in list with non-relevant projects removed. An IProject
     * is relevant if it is
     * <ul>
     * <li>opened</li>
     * <li>a report project</li>
     * <li>DB connection is not yet established</li>
     * </ul>
     * 
     * @param projects All projects.
     * @return Relevant projects.
     */
    private static Collection<IProject> getRelevantProjects(Collection<IProject> projects) {
        // Builds a new list and leaves the input unmodified; the order follows the input's
        // iteration order.
        Collection<IProject> relevant = new ArrayList<IProject>();
        for (IProject project : projects) {
            // check if project is opened and has a report project nature
            if (ProjectHelper.isOpenAndHasReportProjectNature(project)) {
                // check if connection is closed
                if (DbFactory.getDbConnection(project) == null) {
                    relevant.add(project);
                }
            }
        }
        return relevant;
    }

    /**
     * Initializes the database connections for all projects passed in as a parameter
     * if this is preferred by the user.
     * 
     * @param projects Projects for which the database connections shall be activated,
     *            if they are not already.
     */
    public static void initializeDbConnections(IReportProject[] projects) {
        // Each report project is converted to its IProject so that both overloads share one policy
        // path.
        List<IProject> projectList = new ArrayList<IProject>();
        for (IReportProject project : projects) {
            // add converted project
            projectList.add(project.convert());
        }

        initializeDbConnections(projectList);
    }

    /**
     * Creates the database connection for a project.
     * 
     * @param project Project for which to create the connection.
     * @throws InvocationTargetException If an error occurred creating the database connection.
     * @throws InterruptedException If the task was canceled.
     */
    private static void createDbConnection(final IProject project) throws InvocationTargetException, InterruptedException {
        // get current thread display
        Display display = Display.getCurrent();
        // On the UI thread a progress dialog is shown. On any other thread getCurrent returns
        // null, and the connection is created without progress display.
        if (display != null) {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(display.getActiveShell());
            // fork is true, so the work runs off the UI thread. cancelable is false, so the dialog
            // offers no cancel button.
            dialog.run(true, false, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        ReportDbConnection.createDbConnection(project, monitor);
                    } catch (HibernateException | IOException e) {
                        // Hibernate and IO failures are wrapped so that callers handle every
                        // creation error through one exception type.
                        throw new InvocationTargetException(e);
                    }
                }
            });
        } else {
            // display not accessible. task must go without progressbar display
            try {
                ReportDbConnection.createDbConnection(project);
            } catch (HibernateException | IOException e) {
                throw new InvocationTargetException(e);
            }
        }
    }

    /**
     * Asks the user whether the database connection of the project shall be created.
     * 
     * @param project The project for which data has to be loaded.
     * @return true if the user answered yes; false otherwise.
     */
    private static boolean askUser(final IProject project) {
        // syncExec runs the dialog on the UI thread whatever thread calls this, and blocks the
        // caller until the user answers.
        final BooleanByRef result = new BooleanByRef(true);

        final Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                String message = "The requested operation requires that a database connection for \n" //
                        + "project ''{0}'' is established. \n" + "Should the connection be created?";
                message = MessageFormat.format(message, project.getName());

                // Given a store and key, JFace saves the remembered answer under LOAD_POLICY. Any
                // answer other than yes counts as no.
                MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(PlatformUI
                        .getWorkbench().getDisplay().getActiveShell(), "Create database connection",
                        message, "Remember my answer and do not show this message again", false, Activator
                                .getDefault().getPreferenceStore(), LazyLoadingPreferenceConstants.LOAD_POLICY);

                result.set(dlg.getReturnCode() == IDialogConstants.YES_ID);
            }
        });

        return result.toBoolean();
    }

    /**
     * Batch prompt with yes, yes to all, no and no to all; returns the pressed button id. For 3
     * projects the message reads "database connections for 3 projects are".
     */
    private static int askUser(final IProject project, final int projectCount) {
        final IntegerByRef result = new IntegerByRef(IDialogConstants.YES_ID);

        final Display display = PlatformUI.getWorkbench().getDisplay();
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                String message = "The requested operation requires that {0,choice,1#a database connection|2#database connections} for \n"
                        + "{0} {0,choice,1#project is|2#projects are} established. \n"
                        + "Should the connection for project ''{1}'' be created?";
                message = MessageFormat.format(message, projectCount, project.getName());

                // No preference store is passed here, so the remembered answer is written by hand
                // below. The default button, index 0, is Yes.
                MessageDialogWithToggle dlg = new MessageDialogWithToggle(PlatformUI.getWorkbench().getDisplay()
                        .getActiveShell(), "Create database connections", null, message, MessageDialog.CONFIRM,
                        new String[] { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
                                IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL }, 0,
                        "Remember my answer and do not show this message again", false);

                // Blocks until the dialog is closed. Closing the window gives a code that matches
                // none of the cases, so nothing is stored.
                int answer = dlg.open();
                result.set(answer);
                boolean remember = dlg.getToggleState();

                switch (answer) {
                    case IDialogConstants.YES_ID:
                    case IDialogConstants.YES_TO_ALL_ID: {
                        // A remembered yes stores ALWAYS, so later calls create connections
                        // without prompting.
                        if (remember) {
                            IPreferenceStore store = Activator.getDefault().getPreferenceStore();
                            store.setValue(LazyLoadingPreferenceConstants.LOAD_POLICY,
                                    LazyLoadingPreferenceConstants.ALWAYS);
                        }
                        break;
                    }
                    case IDialogConstants.NO_ID:
                    case IDialogConstants.NO_TO_ALL_ID: {
                        // remember this decision
                        if (remember) {
                            IPreferenceStore store = Activator.getDefault().getPreferenceStore();
                            // A remembered no stores NEVER, which stops initializeDbConnections at
                            // its next policy check.
                            store.setValue(LazyLoadingPreferenceConstants.LOAD_POLICY, LazyLoadingPreferenceConstants.NEVER);
                        }
                        break;
                    }
                }
            }
        });

        return result.toInteger();
    }
}
