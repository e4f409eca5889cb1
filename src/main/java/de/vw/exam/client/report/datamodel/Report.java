package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

/**
 * A test report; a collection report gathers other reports.
 */
@Entity
@Table(name = "REPORT")
public class Report extends ReportModelEntity {
    @Enumerated(EnumType.STRING)
    @Column(name = "VALUATION")
    private ValuationEnum valuation;

    @Column(name = "COLLECTION")
    private boolean collection;

    /**
     * @return The valuation, or null if the report has none.
     */
    public ValuationEnum getValuation() {
        return valuation;
    }

    public boolean isCollection() {
        return collection;
    }
}
