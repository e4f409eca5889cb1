package de.vw.exam.client.report.common.links;

import de.vw.exam.client.common.core.links.InvalidLinkTargetException;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Parst Link-Strings und erzeugt rückgabe-Strings 
 *
 */
public class LinkParser 
{
	
	private String host;
	
	private String port;
	
	private String schema;
	
	private String id;
	
	private String object;
	
	private final String link;
	
	LinkParser(String reportLink) throws InvalidLinkTargetException 
	{
		super();
		link = reportLink;
		parse(reportLink);
	}
	
	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getSchema() {
		return schema;
	}

	public String getId() {
		return id;
	}

	public String getReportObject() {
		return object;
	}
	
	public String getLink() {
		return link;
	}

	void parse(String reportLink) throws InvalidLinkTargetException 
	{
		URI uri = null;
		try
		{
			uri = new URI(reportLink);
		}
		catch (URISyntaxException e)
		{
			throw new InvalidLinkTargetException("Could not resolve link " + 
					reportLink + ". " + e.getMessage(), e);
		}
		
		String protocol = uri.getScheme();
		if ( !IReportLinkKeys.EXAM_PROTOCOL.equals(protocol) )
			throw new InvalidLinkTargetException("Unknown protocol in link: " + protocol);
		
		// For authorities java.net.URI cannot parse as host[:port], such as names with
		// underscores, getHost is null. The raw authority is used instead, without its port.
		host = uri.getHost();
		if ( host == null )
			host = uri.getAuthority();
		if ( host == null )
			throw new InvalidLinkTargetException("Could not resolve link " + 
					reportLink + ". ");
		
		// A missing port gives "-1", which LinkFactory.DEFAULT_PORT treats as a service link.
		port = String.valueOf(uri.getPort());
		// A raw authority still carries its port, which is split off the host here.
		if ( uri.getHost() == null && host.matches(".*:\\d+") )
		{
			port = host.substring(host.lastIndexOf(':') + 1);
			host = host.substring(0, host.lastIndexOf(':'));
		}
		
		String path = uri.getPath();
		if ( path.startsWith("/") )
			path = path.substring(1);
		
		// The path must be exactly schema/object/id, e.g. "/S/Report/42" gives
		// ["S","Report","42"]. split drops trailing empty strings, so a trailing slash still
		// passes.
		String[] segments = path.split("/");
		
		if ( segments.length != 3 )
			throw new InvalidLinkTargetException("Number of path segments does not " +
					"match expectations: expected 3, got " + segments.length);
		
		schema = segments[0];
		
		// The id is the third segment and the object type is the middle one, the same order
		// createLink writes them.
		id = segments[2];
		
		object = segments[1];
	}
	
}
