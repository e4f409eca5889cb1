package de.vw.exam.client.report.common;

import static de.vw.exam.client.report.common.ReportTestSupport.connect;
import static de.vw.exam.client.report.common.ReportTestSupport.createProject;
import static de.vw.exam.client.report.common.ReportTestSupport.load;
import static de.vw.exam.client.report.common.ReportTestSupport.preferences;
import static de.vw.exam.client.report.common.ReportTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.common.core.links.DatabaseNotConnectedException;
import de.vw.exam.client.common.core.links.InvalidLinkTargetException;
import de.vw.exam.client.report.common.labelprovider.ValuationImageDecorator;
import de.vw.exam.client.report.common.lazyloading.LazyLoadingPreferenceConstants;
import de.vw.exam.client.report.common.links.LinkFactory;
import de.vw.exam.client.report.datamodel.Report;
import de.vw.exam.client.report.datamodel.model.ReportModelEntity;
import de.vw.exam.client.utilities.hibernate.DbConnection;
import de.vw.exam.client.utilities.hibernate.DbFactory;
import de.vw.exam.client.utilities.hibernate.DbKind;
import de.vw.exam.client.utilities.util.image.ImageHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Images and links of the entities of a connected report project.
 */
public class LinkAndImageTest {
    /**
     * Connection of the links project, set once in connectProject; every test reads its entities
     * through it with load.
     */
    private static DbConnection connection;

    @BeforeAll
    public static void connectProject() throws Exception {
        IProject project = createProject("links", DbKind.ORACLE_SID, true);
        connect(project);
        connection = DbFactory.getDbConnection(project);
    }

    @Test
    public void decoratedImagesAreSharedPerTypeAndValuation() {
        // Ids as createProject fills them: test 1 and reports 1 and 2 have valuation FAIL, report
        // 2 is a collection, and report 3 has no valuation.
        de.vw.exam.client.report.datamodel.Test failed = load(connection, de.vw.exam.client.report.datamodel.Test.class, 1);
        Report plain = load(connection, Report.class, 1);
        Report collection = load(connection, Report.class, 2);
        Report withoutValuation = load(connection, Report.class, 3);
        // Indexes: 0 and 1 are the failed test twice, 2 the plain report, 3 the collection report,
        // 4 the report without valuation, and 5 and 6 the undecorated report and test icons from
        // ImageHelper's registry.
        Image[] images = ui(() -> new Image[] { ValuationImageDecorator.getDecoratedImage(failed),
                ValuationImageDecorator.getDecoratedImage(failed), ValuationImageDecorator.getDecoratedImage(plain),
                ValuationImageDecorator.getDecoratedImage(collection),
                ValuationImageDecorator.getDecoratedImage(withoutValuation),
                ImageHelper.getImage(ImageHelper.getImageDescriptor("icons/report.png")),
                ImageHelper.getImage(ImageHelper.getImageDescriptor("icons/test.png")) });
        // A decorated image differs from its icon, one image serves each type and valuation, and
        // the collection flag gives a different image. With no valuation, the shared undecorated
        // report icon itself comes back.
        assertNotSame(images[6], images[0]);
        assertSame(images[0], images[1]);
        assertNotSame(images[2], images[3]);
        assertSame(images[5], images[4]);
    }

    @Test
    public void createLinkNamesServerOrService() throws Exception {
        // An SID project's link names the server and port, here dbserver:1521, then the schema
        // LINKS, the type's simple name and the id.
        assertEquals("examrm://dbserver:1521/LINKS/Report/1", LinkFactory.createLink(load(connection, Report.class, 1)));

        IProject service = createProject("servicelinks", DbKind.ORACLE_SERVICE, true);
        connect(service);
        Report report = load(DbFactory.getDbConnection(service), Report.class, 1);
        // A service project's link names its service, which is the project name servicelinks, in
        // place of server and port.
        assertEquals("examrm://servicelinks/SERVICELINKS/Report/1", LinkFactory.createLink(report));

        // An entity that belongs to no connection gets an empty link rather than an exception.
        assertEquals("", LinkFactory.createLink(new ReportModelEntity() {
        }));
    }

    @Test
    public void resolveLinkLoadsEntityAlsoFromClosedProject() throws Exception {
        // ALWAYS, so that resolving connects without asking.
        preferences(true, LazyLoadingPreferenceConstants.ALWAYS);
        ReportModelEntity entity = LinkFactory.resolveLink(LinkFactory.createLink(load(connection, Report.class, 2)));
        assertEquals(Report.class, entity.getClass());
        assertEquals(2L, entity.getId());

        IProject closed = createProject("closedlinks", DbKind.ORACLE_SID, true);
        // The project is closed before resolving, and resolving its link reopens it.
        closed.close(null);
        ReportModelEntity test = ui(() -> {
            try {
                // Supplier cannot throw checked exceptions, so they are wrapped.
                return LinkFactory.resolveLink("examrm://dbserver:1521/CLOSEDLINKS/Test/1");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(de.vw.exam.client.report.datamodel.Test.class, test.getClass());
        assertTrue(closed.isOpen());
    }

    @Test
    public void badLinksAreRejected() {
        // Each link has the known schema LINKS but a wrong scheme, no id, a non-numeric id, an
        // unknown type or an id with no row.
        for (String link : new String[] { "http://dbserver:1521/LINKS/Report/1", "examrm://dbserver:1521/LINKS/Report",
                "examrm://dbserver:1521/LINKS/Report/one", "examrm://dbserver:1521/LINKS/Nothing/1",
                "examrm://dbserver:1521/LINKS/Report/99" }) {
            assertThrows(InvalidLinkTargetException.class, () -> LinkFactory.resolveLink(link), link);
        }
        // An unknown schema throws DatabaseNotConnectedException, which carries the server and
        // port of the link.
        DatabaseNotConnectedException server = assertThrows(DatabaseNotConnectedException.class,
                () -> LinkFactory.resolveLink("examrm://dbserver:1521/NOWHERE/Report/1"));
        assertEquals("dbserver", server.getServer());
        assertEquals("1521", server.getPort());
        // A host with an underscore is still split into the server db_server and the port 1521.
        DatabaseNotConnectedException underscore = assertThrows(DatabaseNotConnectedException.class,
                () -> LinkFactory.resolveLink("examrm://db_server:1521/NOWHERE/Report/1"));
        assertArrayEquals(new String[] { "db_server", "1521" }, new String[] { underscore.getServer(), underscore.getPort() });
        DatabaseNotConnectedException service = assertThrows(DatabaseNotConnectedException.class,
                () -> LinkFactory.resolveLink("examrm://nowhere/NOWHERE/Report/1"));
        assertEquals("nowhere", service.getServiceName());
    }
}
