// Stand-in for the host IDE's model of a project; the plug-in only checks that there is one.
package com._1c.g5.v8.bm.integration;

/**
 * The model of a project.
 */
public interface IBmModel {
}
