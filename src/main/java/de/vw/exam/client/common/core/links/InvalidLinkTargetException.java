package de.vw.exam.client.common.core.links;

/**
 * Thrown when a link cannot be parsed or does not point to an existing object.
 */
public class InvalidLinkTargetException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidLinkTargetException(String message) {
        super(message);
    }

    public InvalidLinkTargetException(String message, Throwable cause) {
        super(message, cause);
    }
}
