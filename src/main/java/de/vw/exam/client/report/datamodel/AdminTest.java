package de.vw.exam.client.report.datamodel;

import javax.persistence.Entity;

/**
 * An administrative test.
 */
@Entity
public class AdminTest extends Test {
}
