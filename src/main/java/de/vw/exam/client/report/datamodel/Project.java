package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A test project whose reports the database holds.
 */
@Entity
@Table(name = "PROJECT")
public class Project extends ReportModelEntity {
}
