/*
 * Shared fixtures for the report tests. createProject makes a report-nature project, writes its
 * five connection properties and can fill its database over plain JDBC. connect runs
 * CreateDbConnectionJob and waits, load reads one entity, and preferences sets the lazy loading
 * keys. ui, button and press drive SWT widgets on the display thread, and User answers message
 * dialogs from a timer on that thread while the test waits on its own. The static block runs
 * before any of these, so the oracle.stub.dir property already points at a new empty temporary
 * directory.
 */
package de.vw.exam.client.report.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.report.common.lazyloading.CreateDbConnectionJob;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingPreferenceConstants;
import de.vw.exam.client.report.datamodel.project.ReportProjectNature;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbKind;
import de.vw.exam.client.utilities.hibernate.DbSession;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import oracle.jdbc.OracleDriver;

/**
 * Report projects on the Oracle stand-in, preferences, and a user at the workbench's dialogs.
 */
public final class ReportTestSupport {
    /**
     * Every project uses this server and port, so SID links name dbserver:1521.
     */
    public static final String HOST = "dbserver";
    public static final String PORT = "1521";
    /**
     * Label of the toggle that makes a message dialog remember its answer; User ticks it when
     * asked to.
     */
    public static final String REMEMBER = "Remember my answer and do not show this message again";

    static {
        try {
            System.setProperty("oracle.stub.dir", Files.createTempDirectory("reportdb").toString());
        } catch (Exception e) {
            // If the directory cannot be made, the class fails to load.
            throw new ExceptionInInitializerError(e);
        }
    }

    private ReportTestSupport() {
    }

    /**
     * Creates an open report project named after its database; its schema is the name in upper
     * case. With data, the database gets the shipped tables and: PROJECT 1; REPORT 1 (FAIL),
     * 2 (FAIL, collection), 3 (no valuation); TEST 1 (FAIL).
     */
    public static IProject createProject(String name, DbKind kind, boolean withData) throws Exception {
        // create fails if the project already exists in the workspace, so each name can be used
        // only once per run.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        // The nature is set after open, since a closed project has no readable description.
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] { ReportProjectNature.NATURE_ID });
        project.setDescription(description, null);
        String schema = name.toUpperCase();
        // The order follows DbFactory.PROPERTY_KEYS, and its first five keys are set. For
        // jobproject as an SID project the values are ORACLE_SID, dbserver, 1521, jobproject and
        // JOBPROJECT.
        String[] values = { kind.name(), HOST, PORT, name, schema };
        for (int i = 0; i < values.length; i++) {
            DbFactory.setProjectProperty(project, DbFactory.PROPERTY_KEYS[i], values[i]);
        }
        if (withData) {
            // The kind builds the URL from the host, the port and the project name.
            try (Connection connection = new OracleDriver().connect(kind.createUrl(HOST, PORT, name), new Properties());
                    Statement statement = connection.createStatement();
                    InputStream sql = Activator.getDefault().getBundle().getEntry("sql/report-schema.sql").openStream()) {
                // The schema is made and selected before the script runs, so the script's tables
                // land in the schema named after the project.
                statement.execute("CREATE SCHEMA " + schema);
                statement.execute("SET SCHEMA " + schema);
                // The bundled script is split at semicolons, and blank pieces, such as the one
                // after the last semicolon, are skipped.
                for (String ddl : new String(sql.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!ddl.isBlank()) {
                        statement.execute(ddl);
                    }
                }
                // These are the rows listed in createProject's doc; a null valuation is bound as
                // SQL null through setObject.
                insert(connection, "INSERT INTO PROJECT (ID) VALUES (?)", 1L);
                insert(connection, "INSERT INTO REPORT (ID, VALUATION, COLLECTION) VALUES (?, ?, ?)", 1L, "FAIL", false);
                insert(connection, "INSERT INTO REPORT (ID, VALUATION, COLLECTION) VALUES (?, ?, ?)", 2L, "FAIL", true);
                insert(connection, "INSERT INTO REPORT (ID, VALUATION, COLLECTION) VALUES (?, ?, ?)", 3L, null, false);
                insert(connection, "INSERT INTO TEST (ID, KIND, VALUATION) VALUES (?, ?, ?)", 1L, "Test", "FAIL");
            }
        }
        return project;
    }

    /**
     * Binds the values in order to the 1-based parameters and runs the statement once.
     */
    private static void insert(Connection connection, String sql, Object... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * join blocks until the job has finished, so callers see its result at once.
     */
    public static void connect(IProject project) throws InterruptedException {
        CreateDbConnectionJob job = new CreateDbConnectionJob(project);
        job.schedule();
        job.join();
    }

    public static <T> T load(DbConnection connection, Class<T> type, long id) {
        // One session and transaction per entity; the session is closed in finally even when get
        // fails.
        DbSession session = connection.createSession();
        try {
            session.beginTransaction();
            T entity = session.get(type, id);
            session.commitTransaction();
            return entity;
        } finally {
            session.close();
        }
    }

    /**
     * Writes both lazy loading keys to the activator's store and returns the store, so a test can
     * read what a dialog stored.
     */
    public static IPreferenceStore preferences(boolean lazy, String policy) {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        store.setValue(LazyLoadingPreferenceConstants.LAZY_LOADING, lazy);
        store.setValue(LazyLoadingPreferenceConstants.LOAD_POLICY, policy);
        return store;
    }

    /**
     * Checks up to 600 times, 100 ms apart, which is about a minute, then asserts so that a
     * timeout fails the test.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; (i < 600) && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * syncExec blocks until the supplier has run on the display thread, and the reference carries
     * its result back.
     */
    public static <T> T ui(Supplier<T> supplier) {
        AtomicReference<T> result = new AtomicReference<>();
        Display.getDefault().syncExec(() -> result.set(supplier.get()));
        return result.get();
    }

    /**
     * Searches the widget tree depth-first for the first button whose text equals label exactly,
     * and returns null when none matches; check and radio buttons count too.
     */
    public static Button button(Composite parent, String label) {
        for (Control child : parent.getChildren()) {
            if ((child instanceof Button) && label.equals(((Button)child).getText())) {
                return (Button)child;
            }
            if (child instanceof Composite) {
                Button button = button((Composite)child, label);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * setSelection fires no event, so Selection listeners are notified by hand, as a click would
     * notify them.
     */
    public static void press(Button button, boolean selected) {
        button.setSelection(selected);
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Answers each message dialog that opens with the button of the label, ticking the remember
     * toggle if asked, until closed.
     */
    public static final class User implements Runnable, AutoCloseable {
        /**
         * Label of the button pressed in each dialog.
         */
        private final String label;
        private final boolean remember;
        /**
         * Counted on the display thread and read from the test thread.
         */
        private final AtomicInteger questions = new AtomicInteger();
        /**
         * Volatile, because close runs on the test thread and run on the display thread.
         */
        private volatile boolean closed;

        public User(String label, boolean remember) {
            this.label = label;
            this.remember = remember;
            // The first check is queued on the display thread, and each later one is set by
            // timerExec.
            Display.getDefault().asyncExec(this);
        }

        @Override
        public void run() {
            // Once closed, the pending run ends without rescheduling, which stops the loop.
            if (closed) {
                return;
            }
            for (Shell shell : Display.getDefault().getShells()) {
                // A dialog is kept as its shell's data, which tells message dialogs apart from
                // other shells.
                if (shell.isVisible() && (shell.getData() instanceof MessageDialog)) {
                    questions.incrementAndGet();
                    if (remember) {
                        press(button(shell, REMEMBER), true);
                    }
                    press(button(shell, label), true);
                }
            }
            // Checks again in 100 ms.
            Display.getDefault().timerExec(100, this);
        }

        public int questions() {
            return questions.get();
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
