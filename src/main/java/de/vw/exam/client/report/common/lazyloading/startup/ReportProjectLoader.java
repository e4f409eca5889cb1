/*
 * At workbench start-up, when lazy loading is switched off, schedules a CreateDbConnectionJob for
 * every open report project and skips closed ones. When lazy loading is on, nothing happens here.
 */
package de.vw.exam.client.report.common.lazyloading.startup;

import de.vw.exam.client.report.common.lazyloading.CreateDbConnectionJob;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingPreferences;
import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.report.datamodel.project.ProjectHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

public class ReportProjectLoader implements IStartup
{

    @Override
    public void earlyStartup()
    {
        boolean lazy = LazyLoadingPreferences.isLazy();
        if (!lazy)
        {
            for (IReportProject project : ProjectHelper.getProjects())
            {
                IProject proj = project.convert();
                // The fully qualified name is needed because the name ProjectHelper is already
                // imported from the report datamodel package.
                if (de.vw.exam.client.utilities.util.project.ProjectHelper.isOpen(proj))
                {
                    Job job = new CreateDbConnectionJob(proj);
                    job.schedule();
                }
            }
        }
    }

}
