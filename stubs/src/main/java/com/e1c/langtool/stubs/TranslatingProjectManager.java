// Stand-in for the translation tool's core service that tells translating projects. Its rule: a
// project is translating when it is open and a file named ".langtool" stands at its root.
package com.e1c.langtool.stubs;

import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;

import org.eclipse.core.resources.IProject;

/**
 * Tells translating projects by the marker file {@value #MARKER_FILE} at the project's root.
 */
public class TranslatingProjectManager implements ITranslatingProjectManager {

	/** The file whose presence makes a project translating. */
	public static final String MARKER_FILE = ".langtool"; //$NON-NLS-1$

	@Override
	public ITranslatingProject getProject(IProject project) {
		return new ITranslatingProject() {

			@Override
			public boolean isTranslating() {
				return project.isOpen() && project.getFile(MARKER_FILE).exists();
			}

			@Override
			public IProject getProject() {
				return project;
			}

		};
	}

}
