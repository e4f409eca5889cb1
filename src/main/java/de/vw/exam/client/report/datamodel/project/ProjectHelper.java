package de.vw.exam.client.report.datamodel.project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Finds the report projects of the workspace.
 */
public final class ProjectHelper {
    private ProjectHelper() {
    }

    /**
     * @return The report projects of the workspace, closed ones included.
     */
    public static IReportProject[] getProjects() {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        List<IReportProject> projects = new ArrayList<IReportProject>();
        for (IProject project : workspace.getRoot().getProjects()) {
            try {
                // a closed project's description is read from its project file
                if (isOpenAndHasReportProjectNature(project) || (!project.isOpen() && workspace.loadProjectDescription(
                        project.getLocation().append(IProjectDescription.DESCRIPTION_FILE_NAME)).hasNature(
                                ReportProjectNature.NATURE_ID))) {
                    projects.add(new ReportProject(project));
                }
            } catch (CoreException e) {
                // unreadable description: not a report project
            }
        }
        return projects.toArray(new IReportProject[projects.size()]);
    }

    public static boolean isOpenAndHasReportProjectNature(IProject project) {
        try {
            return (project != null) && project.isOpen() && project.hasNature(ReportProjectNature.NATURE_ID);
        } catch (CoreException e) {
            return false;
        }
    }
}
