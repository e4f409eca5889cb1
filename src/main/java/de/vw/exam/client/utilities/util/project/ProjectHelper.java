/*
 * Answers whether a workspace project is open, and treats a null project as not open instead of
 * failing.
 */
package de.vw.exam.client.utilities.util.project;

import org.eclipse.core.resources.IProject;

/**
 * Helpers for workspace projects.
 */
public final class ProjectHelper {
    private ProjectHelper() {
    }

    public static boolean isOpen(IProject project) {
        return (project != null) && project.isOpen();
    }
}
