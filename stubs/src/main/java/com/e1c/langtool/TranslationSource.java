// Stand-in for the translation tool's core: a source of strings to translate.
package com.e1c.langtool;

import org.eclipse.core.resources.IFile;

/**
 * A source of strings to translate: a project, or the file of a top object.
 */
public class TranslationSource {

	private final String id;

	private final IFile file;

	/**
	 * @param id the identifier of the source
	 * @param file the file that holds the strings, or {@code null} for a project
	 */
	public TranslationSource(String id, IFile file) {
		this.id = id;
		this.file = file;
	}

	/**
	 * @return the identifier of the source
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * @return the file that holds the strings, or {@code null} for a project
	 */
	public IFile getFile() {
		return this.file;
	}

	@Override
	public String toString() {
		return this.id;
	}

}
