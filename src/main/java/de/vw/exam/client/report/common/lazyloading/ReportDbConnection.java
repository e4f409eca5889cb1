package de.vw.exam.client.report.common.lazyloading;

import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.IHibernateModelPlugin;
import de.vw.exam.client.utilities.hibernate.project.configuration.ProjectConfigurationHelper;
import de.vw.exam.client.utilities.util.project.ProjectLifecycleNotifier;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.hibernate.HibernateException;

/**
 * Opens a report project's database connection and keeps the project configuration file in step
 * with it. Projects without a hibernate plugin are skipped.
 */
public class ReportDbConnection {
    /**
     * Preventing instantiation of this class.
     */
    private ReportDbConnection() {
    }

    /**
     * Initializes the database connection of a report project.
     * 
     * @param project
     *            The report project for which the database connection shall be
     *            initialized.
     */
    public static void createDbConnection(IProject project, IProgressMonitor monitor)
            throws HibernateException, IOException {
        // get plugin for this project
        IHibernateModelPlugin plugin = DbFactory.getPlugin(project);

        // check if project is a report project
        if ((plugin != null) && (project != null)) {
            // synchronize configuration file with project configuration
            if (ProjectConfigurationHelper.isProjectConfigurationFileExisting(project)) {
                // project configuration file already exists, sync with config of the project
                ProjectConfigurationHelper.syncProjectConfigurationFromFileToClosedProject(project);
            }

            // create properties for db connection.
            Properties prop = new Properties();
            // Schema validation is turned on for every report project connection. An existing
            // configuration file was synced into the project before this step.
            prop.setProperty(DbFactory.SCHEMA_VALIDATION, Boolean.TRUE.toString());

            // create connection
            DbFactory.createDbConnection(project, prop, monitor);

            // Checked again after connecting: if the file is missing, it is written from the
            // opened project so that the next open can sync from it.
            if (!ProjectConfigurationHelper.isProjectConfigurationFileExisting(project)) {
                // project configuration file doesn't yet exist, create it
                ProjectConfigurationHelper.syncProjectConfigurationFromOpenedProjectToFile(project);
            }

            // notify open
            ProjectLifecycleNotifier.notifyProjectOpened(project);
        }
    }

    /**
     * For callers without a progress monitor; no progress is reported.
     */
    public static void createDbConnection(IProject project)
            throws HibernateException, IOException {
        createDbConnection(project, new NullProgressMonitor());
    }
}
