// Stand-in for the host IDE's project manager service.
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;

/**
 * Gives the host IDE's project of a workspace project.
 */
public interface IDtProjectManager {

	/**
	 * @param project the workspace project
	 * @return the host IDE's project, or {@code null} if there is none
	 */
	IDtProject getDtProject(IProject project);

}
