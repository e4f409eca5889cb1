package de.vw.exam.client.utilities.util.log;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

/**
 * Access to the Eclipse log of the bundle a class belongs to.
 */
public final class Log {
    private Log() {
    }

    /**
     * @param source An object or a class of the bundle that logs.
     * @return The log of that bundle.
     */
    public static ILog logger(Object source) {
        Class<?> type = (source instanceof Class) ? (Class<?>)source : source.getClass();
        return Platform.getLog(type);
    }
}
