/*
 * Ties the report entity classes to report projects. DbFactory.getPlugin finds this nature among a
 * project's natures and builds the session factory from getEntityClasses. Each session's
 * interceptor calls entityLoaded, so every loaded entity knows its connection. Eclipse creates the
 * nature and hands it its project through setProject.
 */
package de.vw.exam.client.report.datamodel.project;

import de.vw.exam.client.report.common.Activator;
import de.vw.exam.client.report.datamodel.AdminTest;
import de.vw.exam.client.report.datamodel.CommentSubtest;
import de.vw.exam.client.report.datamodel.FreeSubtest;
import de.vw.exam.client.report.datamodel.Grp;
import de.vw.exam.client.report.datamodel.NewSubtest;
import de.vw.exam.client.report.datamodel.Project;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.SimpleSubtest;
import de.vw.exam.client.report.datamodel.Subtest;
import de.vw.exam.client.report.datamodel.Test;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.IHibernateModelPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * Nature of report projects. It gives the report data model their database connections are built
 * from.
 */
public class ReportProjectNature implements IProjectNature, IHibernateModelPlugin {
    /**
     * createProject writes this id into project descriptions and ProjectHelper matches against it,
     * so changing it stops existing report projects from being found.
     */
    public static final String NATURE_ID = Activator.PLUGIN_ID + ".reportProjectNature"; //$NON-NLS-1$

    private IProject project;

    @Override
    public Class<?>[] getEntityClasses() {
        // Lists every mapped class, including the abstract Subtest and its subclasses; a class
        // left out is not added to the Hibernate configuration.
        return new Class<?>[] { Project.class, Report.class, Grp.class, Test.class, AdminTest.class, Subtest.class,
                CommentSubtest.class, FreeSubtest.class, NewSubtest.class, SimpleSubtest.class };
    }

    /**
     * The cast relies on every loaded entity extending ReportModelEntity, which holds for each
     * listed class.
     */
    @Override
    public void entityLoaded(Object entity, DbConnection connection) {
        ((ReportModelEntity)entity).setDbConnection(connection);
    }

    /**
     * Nothing to configure: the nature has no builders.
     */
    @Override
    public void configure() {
    }

    /**
     * Nothing to deconfigure: the nature has no builders.
     */
    @Override
    public void deconfigure() {
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public void setProject(IProject project) {
        this.project = project;
    }
}
