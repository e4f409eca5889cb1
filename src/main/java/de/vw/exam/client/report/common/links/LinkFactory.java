package de.vw.exam.client.report.common.links;

import de.vw.exam.client.common.core.links.DatabaseNotConnectedException;
import de.vw.exam.client.common.core.links.InvalidLinkTargetException;
import de.vw.exam.client.report.common.lazyloading.CreateDbConnectionJob;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingPreferences;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingReportProjectHelper;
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
import de.vw.exam.client.report.datamodel.project.IReportProject;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbKind;
import de.vw.exam.client.utilities.hibernate.DbSession;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.project.ProjectHelper;
import de.vw.exam.client.utilities.util.util.Api;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.hibernate.proxy.HibernateProxyHelper;

@Api
public class LinkFactory 
{
	/**
	 * LinkParser reports this port when a link has no port, since java.net.URI then returns -1; it
	 * marks a link whose authority is an Oracle service name.
	 */
	public static final String DEFAULT_PORT = "-1";
	
	public static final String LOCALHOST_NAME = "localhost";
	
	public static final String LOCALHOST_IP = "127.0.0.1";
	
	private LinkFactory() 
	{
		super();
		
	}

	/**
	 * Erzeugt einen neuen Linkstring für das übergebene Report-Objekt
	 * (Report,Test,Subtest,Gruppe,Projekt)
	 * @param object Report-Objekt
	 * @return vollstaendiger Link als String
	 */
	public static String createLink(ReportModelEntity object)
	{
		// Only these types get links. Other entities, and entities without a connection or
		// project, yield an empty string rather than an exception.
		if (!(object instanceof Report) && !(object instanceof Test) && 
				!(object instanceof AdminTest) && !(object instanceof Subtest) &&
				!(object instanceof Grp) && !(object instanceof Project) )
			return "";
		
		if ( object.getDbConnection() == null )
			return "";
		IProject project = object.getDbConnection().getProject();
		if ( project == null )
			return "";

		StringBuilder link = new StringBuilder();
		
		link.append(IReportLinkKeys.EXAM_PROTOCOL);
		link.append("://");
		
		String key = DbFactory.getProjectProperty(project, "DBKIND");
		
		if (key.equals(DbKind.ORACLE_SERVICE.toString()))
		{
			String service = DbFactory.getProjectProperty(project, "SERVICE_OR_SID");
			Assert.isNotNull(service, "Service property is null");
			link.append(service);
		}	
		else 
		{
			String host = DbFactory.getProjectProperty(project, "HOST");
			String port = DbFactory.getProjectProperty(project, "PORT");
			
			Assert.isNotNull(host, "Host property is null");
			Assert.isNotNull(port, "Port property is null");
		
			// A local database is written under the machine's canonical host name instead of
			// localhost; if that lookup fails, the stored host is kept.
			if (LOCALHOST_NAME.equalsIgnoreCase(host) || LOCALHOST_IP.equalsIgnoreCase(host))
			{
				try 
				{
					InetAddress addr = InetAddress.getLocalHost();
					host = addr.getCanonicalHostName();
				} 
				catch (UnknownHostException e) 
				{
					//nix
				}	
			}	
			
			link.append(host);
			link.append(":");
			link.append(port);
		}
		
		String schema = DbFactory.getProjectProperty(project, "SCHEMA");
		
		Assert.isNotNull(schema, "Schema property is null");

		link.append("/");
		link.append(schema);
		link.append("/");
		
		//return class without proxy initialization
		Class<?> clazz = HibernateProxyHelper.getClassWithoutInitializingProxy(object);
		// The concrete simple name is written, such as FreeSubtest, and isSubtest maps those
		// subtype names back to Subtest when resolving.
		link.append(clazz.getSimpleName());
		
		link.append("/");
		link.append(object.getId());
		
		String linkString = link.toString();
		
		//final test
		try {
			// If the assembled text is not a valid URI, for example because the schema contains a
			// space, the text Link not available is returned instead of the link.
			new URI(linkString);
		} catch (URISyntaxException e) {
			return "Link not available";
		}
		
		return linkString;
	}
	
	
	/**
	 * Laedt Report-Objekt per link
	 * @param link vollstaendiger Link als String
	 * @return geladenes Report-Objekt (Report, Test, ...)
	 * @throws InvalidLinkTargetException
	 * @throws DatabaseNotConnectedException
	 */
	public static ReportModelEntity resolveLink(String link) throws InvalidLinkTargetException, DatabaseNotConnectedException
	{
		// LinkParser throws InvalidLinkTargetException for a malformed URI, a scheme other than
		// examrm, or a path without exactly three segments.
		LinkParser parser = new LinkParser(link);
		
		IProject[] projects = getProjects();

		IProject targetProject = getTargetProject(projects, parser.getHost(), parser.getPort(), 
				parser.getSchema());
		
		if ( targetProject == null )
		{
			// throwExceptionNotConnected always throws; the return only satisfies the compiler,
			// which cannot know that.
			throwExceptionNotConnected(parser.getHost(), parser.getPort(), parser.getSchema());
			return null;
		}
		else 
		{
			// getTargetProject closes every project it opened itself, the matched one included, so
			// the target may need opening again here.
			if ( !ProjectHelper.isOpen(targetProject) )
				openProject(targetProject);
		}
		
		DbConnection connection = getReportConnection(targetProject);
		if ( connection == null || connection.isInError() )
		{
			throw new InvalidLinkTargetException("Database connection for target " +
					"project '" + targetProject.getName() + "' does not exist or is invalid.");
		}
		
		// The path segments are schema, type and id; /SCHEMA/Report/42, for example, loads Report
		// 42.
		return getReportModelEntity(parser.getId(), parser.getReportObject(), connection);

	}

	/**
	 * Converts each report project to its IProject, keeping the order.
	 */
	private static IProject[] getProjects() {
		IReportProject[] reportProjects = de.vw.exam.client.report.datamodel.project.ProjectHelper.getProjects();
		IProject[] projects = new IProject[reportProjects.length];
		for (int i = 0; i < reportProjects.length; i++)
			projects[i] = reportProjects[i].convert();
		return projects;
	}

	private static DbConnection getReportConnection(IProject targetProject) {
		// With lazy loading the connection comes from LazyLoadingReportProjectHelper, otherwise
		// from DbFactory.waitForDbConnection; a null from either makes resolveLink throw.
		boolean lazy = LazyLoadingPreferences.isLazy();
		
		DbConnection connection = null;
		if ( lazy )
		{
			connection = LazyLoadingReportProjectHelper.getDbConnection(targetProject);
		}
		else 
		{
			connection = DbFactory.waitForDbConnection(targetProject);
		}
		return connection;
	}

	private static ReportModelEntity getReportModelEntity(String idSpecifier,
			String objectSpecifier, DbConnection connection)
			throws InvalidLinkTargetException {
		DbSession session = connection.createSession();
		session.setAutoFlushAtCommit(false);
		
		ReportModelEntity entity = null;
		
		try
		{
			// If anything below throws, the finally block closes the session without committing.
			session.beginTransaction();
			
			Long id = null;
			
			try
			{
				// An id of "42" parses; "4x" throws InvalidLinkTargetException with the
				// NumberFormatException as its cause.
				id = Long.valueOf(idSpecifier);
			}
			catch ( NumberFormatException e )
			{
				throw new InvalidLinkTargetException("'" + idSpecifier + "' is not "
						+ "a valid identifier. " + e.getMessage(), e);
			}

			if ( "Report".equals(objectSpecifier) )
			{
				entity = session.get(Report.class, id);
			}
			else if ( "Test".equals(objectSpecifier) )
			{
				entity = session.get(Test.class, id);
			}
			else if ( "AdminTest".equals(objectSpecifier) )
			{
				entity = session.get(AdminTest.class, id);
			}
			else if ( isSubtest(objectSpecifier) )
			{
				// Any of the four subtest class names that createLink can write is looked up as
				// Subtest.
				entity = session.get(Subtest.class, id);
			}
			else if ( "Grp".equals(objectSpecifier) )
			{
				entity = session.get(Grp.class, id);
			}
			else if ( "Project".equals(objectSpecifier) )
			{
				entity = session.get(Project.class, id);
			}
			else
			{
				throw new InvalidLinkTargetException("Invalid object specifier: " + 
				objectSpecifier + ". Possible values are 'Report', 'Test', 'AdminTest', " +
						"'Subtest'.");
			}
			
			// A missing row is reported as an invalid target rather than returned as null.
			if ( entity == null )
			{
				throw new InvalidLinkTargetException(objectSpecifier + " with id " + id + 
						" does not exist in database.");
			}
				
			session.commitTransaction();
		}
		finally 
		{
			session.close();
		}
		return entity;
	}

	private static boolean isSubtest(String type) {
		// Compares exactly, case included, against the simple class names createLink writes.
		if ( CommentSubtest.class.getSimpleName().equals(type) )
			return true;
		if ( FreeSubtest.class.getSimpleName().equals(type) )
			return true;
		if ( NewSubtest.class.getSimpleName().equals(type) )
			return true;
		if ( SimpleSubtest.class.getSimpleName().equals(type) )
			return true;
		return false;
	}

	/**
	 * Opens the project if it is closed. When DbFactory.getDbConnectionUnsafe has no connection
	 * for it, schedules a user CreateDbConnectionJob and blocks until that job is done, so the
	 * caller can fetch the connection afterwards.
	 */
	private static void openProject(IProject project) 
	{
		CreateDbConnectionJob job = null;
		
		try 
		{
			if ( !ProjectHelper.isOpen(project) )
				project.open(null);
			
			DbConnection connection = DbFactory.getDbConnectionUnsafe(project);
			
			if ( connection == null )
			{
				job = new CreateDbConnectionJob(project);
				job.setUser(true);
				job.schedule();
			}
		} 
		catch ( Exception e ) 
		{
			// Errors are logged, not rethrown, and a job is awaited only if it was scheduled
			// before the failure.
			Log.logger(LinkFactory.class).error("Could not open project. " + e.getMessage(), e);
		}
		
		// Processes pending UI events on the workbench display until the job's state returns to
		// Job.NONE, meaning it is no longer waiting, sleeping or running.
		if ( job != null)
		{
			//checked job ende
			while ( job.getState() != Job.NONE )
			{
				final Display display = PlatformUI.getWorkbench().getDisplay();
				display.syncExec(() -> { if (!display.readAndDispatch()) display.sleep(); });
			}
		}
	}

	/**
	 * Returns the first project whose connection properties match the link, or null. Closed
	 * projects are opened only to read their properties and are closed again in the finally block,
	 * whether or not they matched. Projects that cannot be opened are skipped.
	 */
	private static IProject getTargetProject(IProject[] workspaceProjects, String host,
			String port, String schema) 
	{
		boolean opened = false; //Flag für einen temporaer geoeffneten IProject
		
		IProject targetProject = null;
		
		for (IProject project : workspaceProjects) 
		{
			try
			{
				// Reset for each project so that the finally block closes only a project opened in
				// this pass.
				opened = false;
				if ( !ProjectHelper.isOpen(project) )
				{
					try
					{
						project.open(null);
						opened = true;
					}
					catch (CoreException e)
					{
						continue;
					}
				}
				
				if ( !ProjectHelper.isOpen(project) )
					continue;
					
				// Port -1 means the link's authority is an Oracle service name, which is compared
				// case-insensitively with SERVICE_OR_SID.
				if ( DEFAULT_PORT.equals(port) )
				{
					//"host" enthaelt den service name
					String serviceName = DbFactory.getProjectProperty(project, "SERVICE_OR_SID");
					if ( !host.equalsIgnoreCase(serviceName) )
						continue;
				}
				else
				{
					String projectHost = DbFactory.getProjectProperty(project, "HOST");
					
					try 
					{
						if ( !compareHostNames(host, projectHost) )
						{
							//Wenn nicht "gleich" muss man genauer hinschauen
							//case fuer "localhost" == lokaler Rechnername
							
							if ( !isLocalHost(projectHost) || !isLocalHost(host) )
							{
								continue;
							}
								
						}
					} 
					catch (UnknownHostException e) 
					{
						// A host that cannot be resolved causes that project to be skipped.
						continue;
					}
					
					String projectPort = DbFactory.getProjectProperty(project, "PORT");
					// Ports are compared as exact strings, so 1521 and 01521 differ.
					if ( !port.equals(projectPort) )
						continue;
				}
				
				String projectSchema = DbFactory.getProjectProperty(project, "SCHEMA");
				
				if ( !schema.equalsIgnoreCase(projectSchema) )
					continue;
				
				targetProject = project;
				break;
			}
			finally
			{
				if ( opened )
				{
					try
					{
						opened = false;
						project.close(null);
					}
					catch (CoreException e)
					{
						//nix
					}
				}
			}

		}
		return targetProject;
	}

	/**
	 * Matches names case-insensitively, and also when one is the part of the other before its
	 * first dot. host1.domain against HOST1 gives true; host1.domain against host1.other gives
	 * false.
	 */
	private static boolean compareHostNames(String host1, String host2) 
	{
		if ( host1.equalsIgnoreCase(host2) )
			return true;
		
		int index = host1.indexOf(".");
		// Requiring index > 0 ignores a name that starts with a dot.
		if ( index > 0 )
		{
			String tempHost = host1.substring(0, index);
			if ( tempHost.equalsIgnoreCase(host2) )
				return true;
		}
		
		index = host2.indexOf(".");
		if ( index > 0 )
		{
			String tempHost = host2.substring(0, index);
			if ( tempHost.equalsIgnoreCase(host1) )
				return true;
		}
		
		return false;
	}

	private static boolean isLocalHost(String address) throws UnknownHostException 
	{
		if ( isLocalHostName(address) )
			return true;
		
		//Jetzt findet eine Hostname/IP-Abfrage statt
		InetAddress local = InetAddress.getLocalHost();
		String localname = local.getCanonicalHostName();
		String localIpAddress = local.getHostAddress();
		
		InetAddress remote = InetAddress.getByName(address);
		String remotename = remote.getCanonicalHostName();
		String remoteIpAddress = remote.getHostAddress();
		
		if ( !localname.equalsIgnoreCase(remotename) && 
				!localIpAddress.equalsIgnoreCase(remoteIpAddress) )
			return false;		

		return true;
	}
	
	private static boolean isLocalHostName(String address) 
	{
		if ( !LOCALHOST_NAME.equalsIgnoreCase(address) && !LOCALHOST_IP.equalsIgnoreCase(address) )
			return false;		

		return true;
	}
	
	/**
	 * Always throws. With port -1 the host is recorded as a service name; otherwise host and port
	 * are recorded as server and port, giving a message such as Not connected to target project
	 * S@h:1521.
	 */
	private static void throwExceptionNotConnected(String host, String port, String schema) throws DatabaseNotConnectedException
	{
		DatabaseNotConnectedException exception;
		if ( DEFAULT_PORT.equals(port) )
		{
			exception = new DatabaseNotConnectedException("Not connected to target " +
					"project " + schema + "@" + host + ".");
			exception.setServiceName(host);
		}	
		else
		{
			exception = new DatabaseNotConnectedException("Not connected to target " +
					"project " + schema + "@" + host + ":" + port + ".");
			exception.setServer(host);
			exception.setPort(port);
		}
		exception.setSchema(schema);
		throw exception;
	}
}
