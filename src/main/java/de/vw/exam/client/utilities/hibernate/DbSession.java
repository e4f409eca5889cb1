package de.vw.exam.client.utilities.hibernate;

import java.io.Serializable;

import org.hibernate.FlushMode;
import org.hibernate.Session;

/**
 * A unit of work on a project database, over a Hibernate session.
 */
public class DbSession {
    private final Session session;

    DbSession(Session session) {
        this.session = session;
    }

    /**
     * @param autoFlush false if committing shall not write changes of the session.
     */
    public void setAutoFlushAtCommit(boolean autoFlush) {
        session.setHibernateFlushMode(autoFlush ? FlushMode.AUTO : FlushMode.MANUAL);
    }

    public void beginTransaction() {
        session.beginTransaction();
    }

    /**
     * @return The entity with the id, or null if there is none.
     */
    public <T> T get(Class<T> type, Serializable id) {
        return session.get(type, id);
    }

    public void commitTransaction() {
        session.getTransaction().commit();
    }

    public void close() {
        session.close();
    }
}
