package de.vw.exam.client.utilities.hibernate;

/**
 * How a project names its Oracle database; stored by name in the project property DBKIND.
 */
public enum DbKind {
    /**
     * The database is given by host, port and SID.
     */
    ORACLE_SID {
        @Override
        public String createUrl(String host, String port, String serviceOrSid) {
            return "jdbc:oracle:thin:@" + host + ":" + port + ":" + serviceOrSid;
        }
    },
    /**
     * The database is given by host, port and service name.
     */
    ORACLE_SERVICE {
        @Override
        public String createUrl(String host, String port, String serviceOrSid) {
            return "jdbc:oracle:thin:@//" + host + ":" + port + "/" + serviceOrSid;
        }
    };

    /**
     * @return The JDBC URL of the database.
     */
    public abstract String createUrl(String host, String port, String serviceOrSid);
}
