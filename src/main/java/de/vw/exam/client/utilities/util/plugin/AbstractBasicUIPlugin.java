package de.vw.exam.client.utilities.util.plugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Common base of the program's UI plug-in activators.
 */
public abstract class AbstractBasicUIPlugin extends AbstractUIPlugin {
}
