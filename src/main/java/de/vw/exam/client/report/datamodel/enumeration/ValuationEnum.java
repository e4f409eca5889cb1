package de.vw.exam.client.report.datamodel.enumeration;

/**
 * Valuation of a report, group or test.
 */
public enum ValuationEnum {
    PASS, OPEN, FAIL, ERROR, INFO
}
