package de.vw.exam.client.utilities.util.rcp;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.osgi.framework.FrameworkUtil;

/**
 * Helpers for the workbench.
 */
public final class RCPTools {
    private RCPTools() {
    }

    /**
     * Sets the help context of a page on a control. The context id is the symbolic name of the
     * page's bundle followed by the simple name of its class.
     */
    public static void setExamHelp(IWorkbench workbench, Control control, Object page) {
        Class<?> type = page.getClass();
        String contextId = FrameworkUtil.getBundle(type).getSymbolicName() + "." + type.getSimpleName();
        workbench.getHelpSystem().setHelp(control, contextId);
    }
}
