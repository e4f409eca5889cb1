package de.vw.exam.client.utilities.util.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.ui.PlatformUI;

/**
 * Tells the rest of the program about project life cycle changes through the workbench's event
 * broker.
 */
public final class ProjectLifecycleNotifier {
    /**
     * Topic of the event posted once a project is opened and connected; its data is the project.
     */
    public static final String TOPIC_PROJECT_OPENED = "de/vw/exam/project/opened";

    private ProjectLifecycleNotifier() {
    }

    public static void notifyProjectOpened(IProject project) {
        IEventBroker broker = PlatformUI.getWorkbench().getService(IEventBroker.class);
        broker.post(TOPIC_PROJECT_OPENED, project);
    }
}
