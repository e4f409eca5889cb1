/*
 * Checks how report projects get their database connections in three ways. CreateDbConnectionJob
 * is run and awaited by ReportTestSupport.connect. LazyLoadingReportProjectHelper follows the load
 * policy in the plug-in's preference store. LazyLoadingContentProvider answers for the tree. Each
 * test makes projects with names of its own, because the workspace and the store are shared by all
 * test classes, and it sets the preferences it depends on first. Dialogs are answered by a User,
 * which try-with-resources closes so that it stops rescheduling itself.
 */
package de.vw.exam.client.report.common;

import static de.vw.exam.client.report.common.ReportTestSupport.connect;
import static de.vw.exam.client.report.common.ReportTestSupport.createProject;
import static de.vw.exam.client.report.common.ReportTestSupport.preferences;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.report.common.ReportTestSupport.User;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingContentProvider;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingPreferenceConstants;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingReportProjectHelper;
import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ReportProject;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbKind;
import de.vw.exam.client.utilities.hibernate.Translated;
import de.vw.exam.client.utilities.hibernate.project.configuration.ProjectConfigurationHelper;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.Test;

/**
 * Creating the database connections of report projects: the job, the policy and the tree.
 */
public class LazyLoadingTest {

    @Test
    public void jobConnectsAndKeepsConfigurationFileInStep() throws Exception {
        // With data, the schema JOBPROJECT exists, so the first connect succeeds and writes the
        // project's configuration file.
        IProject project = createProject("jobproject", DbKind.ORACLE_SID, true);
        connect(project);
        assertNotNull(DbFactory.getDbConnection(project));
        assertTrue(ProjectConfigurationHelper.isProjectConfigurationFileExisting(project));

        // the file is read into the project before the next connect
        DbFactory.setProjectProperty(project, "SCHEMA", "ELSEWHERE");
        // The second connect replaces the changed SCHEMA with the value in the file written by the
        // first connect: JOBPROJECT, the upper-cased project name.
        connect(project);
        assertEquals("JOBPROJECT", DbFactory.getProjectProperty(project, "SCHEMA"));
        assertNotNull(DbFactory.getDbConnection(project));
    }

    @Test
    public void databaseWithoutSchemaLeavesNoConnectionAndIsLogged() throws Exception {
        // Without data no schema NOSCHEMA exists in the database, so the job fails.
        IProject project = createProject("noschema", DbKind.ORACLE_SID, false);
        // A copy-on-write list is used because the listener may be called from the job's thread
        // while the test thread reads the list afterwards.
        List<String> logged = new CopyOnWriteArrayList<>();
        ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
        Platform.addLogListener(listener);
        try {
            connect(project);
        } finally {
            // Removed in finally so that a failing connect leaves no listener on the platform-wide
            // log; connect joins the job, so its messages are already in the list by then.
            Platform.removeLogListener(listener);
        }
        assertNull(DbFactory.getDbConnection(project));
        // A failed connect still leaves a connection object, marked as in error, and only the
        // unsafe getter returns it.
        assertTrue(DbFactory.getDbConnectionUnsafe(project).isInError());
        // The logged message is the translated pattern formatted with the project name.
        assertTrue(logged.contains(MessageFormat.format(Translated.jobErrorInitializingProjectDbConnection, "noschema")));
    }

    @Test
    public void getDbConnectionFollowsPolicy() throws Exception {
        IProject asked = createProject("asked", DbKind.ORACLE_SID, true);
        IProject other = createProject("other", DbKind.ORACLE_SID, true);
        // With NEVER, the helper returns null and no connection object is made at all.
        preferences(true, LazyLoadingPreferenceConstants.NEVER);
        assertNull(LazyLoadingReportProjectHelper.getDbConnection(other));
        assertNull(DbFactory.getDbConnectionUnsafe(other));

        IPreferenceStore store = preferences(true, LazyLoadingPreferenceConstants.PROPMT);
        // With the ask policy, the user says No without remembering, so there is one question and
        // no connection.
        try (User user = new User(IDialogConstants.NO_LABEL, false)) {
            assertNull(LazyLoadingReportProjectHelper.getDbConnection(other));
            assertEquals(1, user.questions());
        }
        // Yes with remember, on a project wrapped as IReportProject, connects it and stores ALWAYS
        // as the policy.
        try (User user = new User(IDialogConstants.YES_LABEL, true)) {
            assertNotNull(LazyLoadingReportProjectHelper.getDbConnection(new ReportProject(asked)));
        }
        assertEquals(LazyLoadingPreferenceConstants.ALWAYS, store.getString(LazyLoadingPreferenceConstants.LOAD_POLICY));

        // With ALWAYS stored, other connects without a question, although this user would answer
        // No.
        try (User user = new User(IDialogConstants.NO_LABEL, false)) {
            assertNotNull(LazyLoadingReportProjectHelper.getDbConnection(other));
            assertEquals(0, user.questions());
        }
    }

    @Test
    public void initializeDbConnectionsAsksOnceForAll() throws Exception {
        IProject first = createProject("batchone", DbKind.ORACLE_SID, true);
        IProject second = createProject("batchtwo", DbKind.ORACLE_SID, true);
        // Ask policy with two projects: one question covers the whole batch.
        IPreferenceStore store = preferences(true, LazyLoadingPreferenceConstants.PROPMT);
        // No to all with remember: neither project gets a connection object, and NEVER is stored.
        try (User user = new User(IDialogConstants.NO_TO_ALL_LABEL, true)) {
            LazyLoadingReportProjectHelper.initializeDbConnections(Arrays.asList(first, second));
            assertEquals(1, user.questions());
        }
        assertNull(DbFactory.getDbConnectionUnsafe(first));
        assertNull(DbFactory.getDbConnectionUnsafe(second));
        assertEquals(LazyLoadingPreferenceConstants.NEVER, store.getString(LazyLoadingPreferenceConstants.LOAD_POLICY));

        // Back to asking, since the first batch stored NEVER.
        preferences(true, LazyLoadingPreferenceConstants.PROPMT);
        // Yes to all without remember connects both projects; the batch may be a list of IProject
        // or an array of IReportProject.
        try (User user = new User(IDialogConstants.YES_TO_ALL_LABEL, false)) {
            LazyLoadingReportProjectHelper.initializeDbConnections(new IReportProject[] { new ReportProject(first),
                    new ReportProject(second) });
            assertEquals(1, user.questions());
        }
        assertNotNull(DbFactory.getDbConnection(first));
        assertNotNull(DbFactory.getDbConnection(second));
    }

    @Test
    public void openReportProjectWithoutConnectionHasChildren() throws Exception {
        IProject project = createProject("tree", DbKind.ORACLE_SID, true);
        LazyLoadingContentProvider provider = new LazyLoadingContentProvider();
        // While open but not yet connected, the project is reported to have children.
        assertTrue(provider.hasChildren(new ReportProject(project)));
        connect(project);
        // connected, it has what its workbench adapter gives: report projects have none here
        assertFalse(provider.hasChildren(new ReportProject(project)));
    }
}
