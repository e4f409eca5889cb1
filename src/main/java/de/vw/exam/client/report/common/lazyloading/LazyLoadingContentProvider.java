/*
 * Claims children for any open report project that has no database connection yet, even though its
 * contents are not loaded; every other element gets the base workbench provider's answer.
 */
package de.vw.exam.client.report.common.lazyloading;

import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.util.project.ProjectHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

/**
 * A lazy loading aware content provider.
 */
public class LazyLoadingContentProvider extends BaseWorkbenchContentProvider {

    public LazyLoadingContentProvider() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof IReportProject) {
            IProject project = ((IReportProject)element).convert();

            // only report projects that are opened but not loaded can be lazily loaded.
            if (ProjectHelper.isOpen(project)) {
                DbConnection connection = DbFactory.getDbConnection(project);
                // A null connection marks an open but unloaded project; answering true keeps it
                // expandable before its children are known.
                if (connection == null) {
                    return true;
                }
            }
        }
        // Closed report projects and those with a live connection also fall through here.
        return super.hasChildren(element);
    }
}
