package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

/**
 * A test in a report; the column KIND tells tests and admin tests apart.
 */
@Entity
@Table(name = "TEST")
@DiscriminatorColumn(name = "KIND")
public class Test extends ReportModelEntity {
    @Enumerated(EnumType.STRING)
    @Column(name = "VALUATION")
    private ValuationEnum valuation;

    public ValuationEnum getValuation() {
        return valuation;
    }
}
