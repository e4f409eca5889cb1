package de.vw.exam.client.report.datamodel.model;

import de.vw.exam.client.utilities.hibernate.DbConnection;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Base of the entities of the report data model.
 */
@MappedSuperclass
public abstract class ReportModelEntity {
    @Id
    @Column(name = "ID")
    private Long id;

    /**
     * The connection this entity was loaded through.
     */
    @Transient
    private DbConnection dbConnection;

    public Long getId() {
        return id;
    }

    public DbConnection getDbConnection() {
        return dbConnection;
    }

    public void setDbConnection(DbConnection dbConnection) {
        this.dbConnection = dbConnection;
    }
}
