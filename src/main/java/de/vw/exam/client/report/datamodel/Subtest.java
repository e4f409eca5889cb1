package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A step of a test; the column KIND holds the name of its concrete class.
 */
@Entity
@Table(name = "SUBTEST")
@DiscriminatorColumn(name = "KIND")
public abstract class Subtest extends ReportModelEntity {
}
