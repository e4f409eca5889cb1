package de.vw.exam.client.common.core.links;

/**
 * Thrown when a link points to a database that no project of the workspace is connected to. It
 * carries either the service name or server and port of that database, and its schema.
 */
public class DatabaseNotConnectedException extends Exception {
    private static final long serialVersionUID = 1L;

    private String serviceName;
    private String server;
    private String port;
    private String schema;

    public DatabaseNotConnectedException(String message) {
        super(message);
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
