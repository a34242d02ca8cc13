// Stand-in for the translation tool's core: a workspace project seen by the translation tool.
package com.e1c.langtool.platform;

import org.eclipse.core.resources.IProject;

/**
 * A workspace project that may take part in translation.
 */
public interface ITranslatingProject {

	/**
	 * @return whether the project is translating
	 */
	boolean isTranslating();

	/**
	 * @return the workspace project
	 */
	IProject getProject();

}
