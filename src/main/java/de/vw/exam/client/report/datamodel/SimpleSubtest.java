/*
 * A concrete Subtest kind, told apart by the KIND column.
 */
package de.vw.exam.client.report.datamodel;

import javax.persistence.Entity;

@Entity
public class SimpleSubtest extends Subtest {
}
