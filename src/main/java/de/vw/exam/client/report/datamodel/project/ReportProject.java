package de.vw.exam.client.report.datamodel.project;

import org.eclipse.core.resources.IProject;

/**
 * A workspace project with the report project nature.
 */
public class ReportProject implements IReportProject {
    private final IProject project;

    public ReportProject(IProject project) {
        this.project = project;
    }

    @Override
    public IProject convert() {
        return project;
    }
}
