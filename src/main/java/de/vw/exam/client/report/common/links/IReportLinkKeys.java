/*
 * Constants for the examrm link scheme used by LinkFactory and LinkParser, plus DDE service and
 * topic names.
 */
package de.vw.exam.client.report.common.links;

public interface IReportLinkKeys
{
	static final String PROTOCOL_DESCRIPTION = "URL:examrm (EXAM Reportmanager database)";
	static final String EXAM_PROTOCOL = "examrm";
	static final String DDE_SERVICE = "EXAMReportmanager";
	static final String DDE_TOPIC = "OpenLink";
}
