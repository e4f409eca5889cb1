package de.vw.exam.client.report.common;

import de.vw.exam.client.utilities.util.plugin.AbstractBasicUIPlugin;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractBasicUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "de.exam.common.reportmanager";

    // The shared instance
    private static Activator plugin;

    /**
     * The constructor
     */
    public Activator() {
        super();
        // Keeps the instance the framework creates so getDefault can return it; getDefault gives
        // null until then.
        plugin = this;
    }

    public static Activator getDefault() {
        return plugin;
    }

}
