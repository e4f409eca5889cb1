package de.vw.exam.client.report.datamodel.project;

import org.eclipse.core.resources.IProject;

/**
 * A workspace project holding the settings of a report database.
 */
public interface IReportProject {
    /**
     * @return The workspace project.
     */
    IProject convert();
}
