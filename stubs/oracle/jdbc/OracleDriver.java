/*
 * STAND-IN, not the Oracle JDBC driver: no Oracle server can run here. This class takes the
 * driver's class name and accepts its thin URLs, jdbc:oracle:thin:@HOST:PORT:SID and
 * jdbc:oracle:thin:@//HOST:PORT/SERVICE, and hands each on to an embedded H2 database named after
 * the SID or service, in the folder given by the system property "oracle.stub.dir" (default:
 * oracle-stub under java.io.tmpdir). Host and port are not contacted.
 */
package oracle.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {
    private static final String PREFIX = "jdbc:oracle:thin:@";

    private final Driver h2 = new org.h2.Driver();

    @Override
    public boolean acceptsURL(String url) {
        return (url != null) && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String target = url.substring(PREFIX.length());
        // "//host:port/SERVICE" or "host:port:SID"
        String name = target.startsWith("//") ? target.substring(target.lastIndexOf('/') + 1)
                : target.substring(target.lastIndexOf(':') + 1);
        File dir = new File(System.getProperty("oracle.stub.dir", new File(System.getProperty("java.io.tmpdir"),
                "oracle-stub").getPath()));
        return h2.connect("jdbc:h2:" + new File(dir, name).getAbsolutePath(), info);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
