package de.vw.exam.client.utilities.hibernate;

/**
 * A data model that a project's database connection is built from.
 */
public interface IHibernateModelPlugin {
    /**
     * @return The annotated entity classes of the model.
     */
    Class<?>[] getEntityClasses();

    /**
     * Called for every entity a session of the connection loads.
     */
    void entityLoaded(Object entity, DbConnection connection);
}
