package de.vw.exam.client.utilities.hibernate.project.configuration;

import de.vw.exam.client.utilities.hibernate.DbFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Keeps the project configuration file, a properties file in the project, in step with the
 * database settings of the project.
 */
public final class ProjectConfigurationHelper {
    /**
     * Name of the project configuration file.
     */
    public static final String FILE_NAME = "database.properties"; //$NON-NLS-1$

    private ProjectConfigurationHelper() {
    }

    public static boolean isProjectConfigurationFileExisting(IProject project) {
        return project.getFile(FILE_NAME).exists();
    }

    /**
     * Sets the database settings of the project from the configuration file.
     */
    public static void syncProjectConfigurationFromFileToClosedProject(IProject project) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = project.getFile(FILE_NAME).getContents(true)) {
            properties.load(in);
            for (String key : DbFactory.PROPERTY_KEYS) {
                DbFactory.setProjectProperty(project, key, properties.getProperty(key));
            }
        } catch (CoreException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes the database settings of the project to a new configuration file.
     */
    public static void syncProjectConfigurationFromOpenedProjectToFile(IProject project) throws IOException {
        Properties properties = new Properties();
        for (String key : DbFactory.PROPERTY_KEYS) {
            String value = DbFactory.getProjectProperty(project, key);
            if (value != null) {
                properties.setProperty(key, value);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        properties.store(out, "Database settings of project " + project.getName());
        try {
            project.getFile(FILE_NAME).create(new ByteArrayInputStream(out.toByteArray()), true, null);
        } catch (CoreException e) {
            throw new IOException(e);
        }
    }
}
