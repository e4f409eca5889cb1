/*
 * Acts as both the adapter factory and the workbench adapter: every adapter request is answered
 * with this one instance, and the icon path is chosen from the entity's type.
 */
package de.vw.exam.client.report.datamodel.model;

import de.vw.exam.client.report.datamodel.AdminTest;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.utilities.util.image.ImageHelper;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchAdapter;

/**
 * Workbench adapter of the report data model: the type icon of an entity.
 */
public class ReportModelAdapterFactory extends WorkbenchAdapter implements IAdapterFactory {

    /**
     * The cast works for the types this instance implements, such as IWorkbenchAdapter, the only
     * type listed; any other type makes the cast throw ClassCastException.
     */
    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        return adapterType.cast(this);
    }

    @Override
    public Class<?>[] getAdapterList() {
        return new Class<?>[] { IWorkbenchAdapter.class };
    }

    @Override
    public ImageDescriptor getImageDescriptor(Object object) {
        // Project entities, and any object that matches no branch, get the project icon.
        String name = "project";
        // AdminTest is checked before Test because it is a Test subclass; in the other order it
        // would get the test icon.
        if (object instanceof AdminTest) {
            name = "admintest";
        } else if (object instanceof Test) {
            name = "test";
        } else if (object instanceof Subtest) {
            name = "subtest";
        } else if (object instanceof Grp) {
            name = "group";
        } else if (object instanceof Report) {
            // For example, a Report with collection true gets icons/collection.png.
            name = ((Report)object).isCollection() ? "collection" : "report";
        }
        return ImageHelper.getImageDescriptor("icons/" + name + ".png");
    }
}
