package de.vw.exam.client.utilities.hibernate;

import java.io.Serializable;

import org.eclipse.core.resources.IProject;
import org.hibernate.EmptyInterceptor;
import org.hibernate.SessionFactory;
import org.hibernate.type.Type;

/**
 * The database connection of a project: its session factory, or the error that building it gave.
 */
public class DbConnection {
    private final IProject project;
    private final IHibernateModelPlugin plugin;
    private final SessionFactory sessionFactory;
    private final Throwable error;

    DbConnection(IProject project, IHibernateModelPlugin plugin, SessionFactory sessionFactory, Throwable error) {
        this.project = project;
        this.plugin = plugin;
        this.sessionFactory = sessionFactory;
        this.error = error;
    }

    public IProject getProject() {
        return project;
    }

    public boolean isInError() {
        return error != null;
    }

    /**
     * Opens a session; the model is told of each entity it loads.
     */
    public DbSession createSession() {
        return new DbSession(sessionFactory.withOptions().interceptor(new EmptyInterceptor() {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames,
                    Type[] types) {
                plugin.entityLoaded(entity, DbConnection.this);
                return false;
            }
        }).openSession());
    }
}
