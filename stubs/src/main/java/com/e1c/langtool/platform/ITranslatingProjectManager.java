// Stand-in for the translation tool's core: the service that tells translating projects.
package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

/**
 * Gives the translating project of a workspace project.
 */
public interface ITranslatingProjectManager {

	/**
	 * @param project the workspace project
	 * @return its translating project
	 */
	ITranslatingProject getProject(IProject project);

}
