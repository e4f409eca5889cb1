/*
 * Runs the report data model end to end once the workbench starts. If no report project exists, it
 * first creates one and seeds its schema. It then opens a session on the project's connection,
 * reads report 1, and turns it into a link and back. createProject has to run before the
 * connection is requested, because the nature and persistent properties it writes are what
 * DbFactory builds connections from.
 */
package de.vw.exam.client.report.example;

import de.vw.exam.client.report.common.Activator;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingReportProjectHelper;
import de.vw.exam.client.report.common.links.LinkFactory;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;
import de.vw.exam.client.report.datamodel.project.ReportProjectNature;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbKind;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IStartup;

import oracle.jdbc.OracleDriver;

/**
 * Example of another plug-in of the program. Once the workbench runs, it creates a report project
 * on the Oracle stand-in if the workspace has none, gets its database connection as the lazy
 * loading preferences say, loads report 1, and prints its link and what the link resolves to.
 */
public class ExampleStartup implements IStartup {
    /**
     * Lowercased, this is the project name example; unchanged, it is also the SID and the schema.
     */
    private static final String NAME = "EXAMPLE";

    @Override
    public void earlyStartup() {
        try {
            // The check and the lookup both call getProjects, so the lookup sees the project just
            // created, which is open and has the nature.
            if (ProjectHelper.getProjects().length == 0) {
                createProject();
            }
            IProject project = ProjectHelper.getProjects()[0].convert();
            DbConnection connection = LazyLoadingReportProjectHelper.getDbConnection(project);
            // A null connection ends the example with a message instead of an exception.
            if (connection == null) {
                System.out.println("Example: no database connection for project '" + project.getName() + "'");
                return;
            }
            // The session's interceptor hands each loaded entity to the project's model, which for
            // a report project stores this connection on the entity.
            DbSession session = connection.createSession();
            Report report;
            try {
                session.beginTransaction();
                // This is null if no row with ID 1 exists; rows are seeded only when createProject
                // ran.
                report = session.get(Report.class, 1L);
                session.commitTransaction();
            } finally {
                // Closing in finally means a failed read or commit does not leave the session
                // open.
                session.close();
            }
            String link = LinkFactory.createLink(report);
            System.out.println("Example: link of report 1: " + link);
            ReportModelEntity entity = LinkFactory.resolveLink(link);
            System.out.println("Example: the link resolves to " + entity.getClass().getSimpleName() + " "
                    + entity.getId() + " with valuation " + ((Report)entity).getValuation() + " of project '"
                    + entity.getDbConnection().getProject().getName() + "'");
        } catch (Exception e) {
            // Every failure is only printed, so the workbench carries on starting.
            e.printStackTrace();
        }
    }

    /**
     * Creates the report project and puts the shipped schema and a few rows into its database.
     */
    private static void createProject() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(NAME.toLowerCase());
        // The project has to be open before its description or persistent properties are read or
        // set.
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] { ReportProjectNature.NATURE_ID });
        project.setDescription(description, null);
        // These are paired by index with the first five PROPERTY_KEYS; USER and PASSWORD stay
        // unset, so no credentials are configured.
        String[] values = { DbKind.ORACLE_SID.name(), "localhost", "1521", NAME, NAME };
        for (int i = 0; i < values.length; i++) {
            DbFactory.setProjectProperty(project, DbFactory.PROPERTY_KEYS[i], values[i]);
        }
        // For example, this gives jdbc:oracle:thin:@localhost:1521:EXAMPLE.
        String url = DbKind.ORACLE_SID.createUrl("localhost", "1521", NAME);
        try (Connection connection = new OracleDriver().connect(url, new Properties());
                Statement statement = connection.createStatement();
                InputStream sql = Activator.getDefault().getBundle().getEntry("sql/report-schema.sql").openStream()) {
            // Dropping the schema first lets a rerun start from an empty schema.
            statement.execute("DROP SCHEMA IF EXISTS " + NAME + " CASCADE");
            statement.execute("CREATE SCHEMA " + NAME);
            statement.execute("SET SCHEMA " + NAME);
            // The script is split at each semicolon, and blank pieces, such as the text after the
            // last one, are skipped.
            for (String ddl : new String(sql.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (!ddl.isBlank()) {
                    statement.execute(ddl);
                }
            }
            try (PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO REPORT (ID, VALUATION, COLLECTION) VALUES (?, ?, ?)")) {
                Object[][] rows = { { 1L, "PASS", false }, { 2L, "FAIL", true } };
                for (Object[] row : rows) {
                    for (int i = 0; i < row.length; i++) {
                        // JDBC parameters count from 1, hence i + 1; VALUATION is stored as the
                        // enum name, as Report maps it.
                        insert.setObject(i + 1, row[i]);
                    }
                    insert.executeUpdate();
                }
            }
        }
        System.out.println("Example: created report project '" + project.getName() + "' on database " + url);
    }
}
