// Stand-in for the host IDE's project; the plug-in only checks that there is one.
package com._1c.g5.v8.dt.core.platform;

/**
 * A project of the host IDE.
 */
public interface IDtProject {
}
