package de.vw.exam.client.utilities.hibernate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Creates and keeps the database connections of the projects. A project's database settings are
 * its persistent properties under {@link #PROPERTY_KEYS}.
 */
public final class DbFactory {
    /**
     * Qualifier of the persistent project properties holding the database settings.
     */
    public static final String PROPERTY_QUALIFIER = "de.vw.exam.client.utilities.hibernate"; //$NON-NLS-1$
    /**
     * Keys of the database settings of a project.
     */
    public static final String[] PROPERTY_KEYS = { "DBKIND", "HOST", "PORT", "SERVICE_OR_SID", "SCHEMA", "USER",
            "PASSWORD" };
    /**
     * Property for {@link #createDbConnection}: "true" turns on the validation of the mapping
     * against the database schema.
     */
    public static final String SCHEMA_VALIDATION = "de.vw.exam.client.utilities.hibernate.schema.validation"; //$NON-NLS-1$
    /**
     * Class name of the Oracle JDBC driver.
     */
    public static final String DRIVER_CLASS = "oracle.jdbc.OracleDriver"; //$NON-NLS-1$

    private static final Map<IProject, DbConnection> CONNECTIONS = new HashMap<>();
    private static final Set<IProject> CREATING = new HashSet<>();

    private DbFactory() {
    }

    /**
     * @return The finished connection of the project, or null if it has none or it is in error.
     */
    public static DbConnection getDbConnection(IProject project) {
        DbConnection connection = getDbConnectionUnsafe(project);
        return ((connection == null) || connection.isInError()) ? null : connection;
    }

    /**
     * @return The registered connection of the project, even one in error, or null.
     */
    public static synchronized DbConnection getDbConnectionUnsafe(IProject project) {
        return CONNECTIONS.get(project);
    }

    /**
     * Waits while a connection of the project is being created.
     * 
     * @return The registered connection of the project afterwards, or null.
     */
    public static synchronized DbConnection waitForDbConnection(IProject project) {
        while (CREATING.contains(project)) {
            try {
                DbFactory.class.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return CONNECTIONS.get(project);
    }

    /**
     * @return The value of a database setting of the project, or null if it is not set or the
     *         project is not open.
     */
    public static String getProjectProperty(IProject project, String key) {
        try {
            return project.getPersistentProperty(new QualifiedName(PROPERTY_QUALIFIER, key));
        } catch (CoreException e) {
            return null;
        }
    }

    public static void setProjectProperty(IProject project, String key, String value) throws CoreException {
        project.setPersistentProperty(new QualifiedName(PROPERTY_QUALIFIER, key), value);
    }

    /**
     * @return The data model of an open project, taken from its natures, or null.
     */
    public static IHibernateModelPlugin getPlugin(IProject project) {
        if ((project == null) || !project.isOpen()) {
            return null;
        }
        try {
            for (String natureId : project.getDescription().getNatureIds()) {
                IProjectNature nature = project.getNature(natureId);
                if (nature instanceof IHibernateModelPlugin) {
                    return (IHibernateModelPlugin)nature;
                }
            }
        } catch (CoreException e) {
            // no accessible description: no model
        }
        return null;
    }

    /**
     * Builds the session factory of the project from its data model and database settings and
     * registers the connection; when building fails, a connection in error is registered and the
     * error rethrown.
     * 
     * @param properties Options, see {@link #SCHEMA_VALIDATION}.
     */
    public static void createDbConnection(IProject project, Properties properties, IProgressMonitor monitor)
            throws HibernateException {
        monitor.beginTask("Creating database connection for project '" + project.getName() + "'", 2);
        synchronized (DbFactory.class) {
            CREATING.add(project);
        }
        IHibernateModelPlugin plugin = getPlugin(project);
        DbConnection connection = null;
        try {
            Configuration configuration = new Configuration();
            for (Class<?> entityClass : plugin.getEntityClasses()) {
                configuration.addAnnotatedClass(entityClass);
            }
            DbKind kind = DbKind.valueOf(getProjectProperty(project, "DBKIND"));
            configuration.setProperty("hibernate.connection.driver_class", DRIVER_CLASS);
            configuration.setProperty("hibernate.connection.url", kind.createUrl(getProjectProperty(project,
                    "HOST"), getProjectProperty(project, "PORT"), getProjectProperty(project, "SERVICE_OR_SID")));
            configuration.setProperty("hibernate.default_schema", getProjectProperty(project, "SCHEMA"));
            setIfPresent(configuration, "hibernate.connection.username", getProjectProperty(project, "USER"));
            setIfPresent(configuration, "hibernate.connection.password", getProjectProperty(project, "PASSWORD"));
            if (Boolean.parseBoolean(properties.getProperty(SCHEMA_VALIDATION))) {
                configuration.setProperty("hibernate.hbm2ddl.auto", "validate");
            }
            monitor.worked(1);
            SessionFactory sessionFactory = configuration.buildSessionFactory();
            connection = new DbConnection(project, plugin, sessionFactory, null);
            monitor.worked(1);
        } catch (RuntimeException e) {
            connection = new DbConnection(project, plugin, null, e);
            throw (e instanceof HibernateException) ? (HibernateException)e : new HibernateException(e);
        } finally {
            synchronized (DbFactory.class) {
                CONNECTIONS.put(project, connection);
                CREATING.remove(project);
                DbFactory.class.notifyAll();
            }
            monitor.done();
        }
    }

    private static void setIfPresent(Configuration configuration, String name, String value) {
        if (value != null) {
            configuration.setProperty(name, value);
        }
    }
}
