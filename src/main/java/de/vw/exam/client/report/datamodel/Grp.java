/*
 * Maps the GRP table to an entity that exposes only its valuation.
 */
package de.vw.exam.client.report.datamodel;

import de.vw.exam.client.report.datamodel.enumeration.ValuationEnum;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

/**
 * A group of tests in a report.
 */
@Entity
@Table(name = "GRP")
public class Grp extends ReportModelEntity {
    /**
     * Stored as the constant's name, for example FAIL, so renaming a ValuationEnum constant no
     * longer matches existing rows.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "VALUATION")
    private ValuationEnum valuation;

    public ValuationEnum getValuation() {
        return valuation;
    }
}
