// Stand-in for the translation tool's core: adapts objects to translation sources.
package com.e1c.langtool;

import com.e1c.langtool.stubs.DtPlatform;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Adapts a project, a {@code .mdo} file and a top object of the model to a translation source.
 */
public final class TranslationUtils {

	private static final String MDO_EXTENSION = "mdo"; //$NON-NLS-1$

	private TranslationUtils() {
	}

	/**
	 * @param o any object
	 * @return the translation source of the object, or {@code null} if it adapts to none
	 */
	public static TranslationSource getTranslationSource(Object o) {
		if (o instanceof IProject) {
			return new TranslationSource(((IProject) o).getName(), null);
		}
		Object file = o instanceof DtPlatform.TopObject ? ((DtPlatform.TopObject) o).getFile() : o;
		if (file instanceof IFile && MDO_EXTENSION.equals(((IFile) file).getFileExtension())) {
			return new TranslationSource(((IFile) file).getFullPath().toString(), (IFile) file);
		}
		return null;
	}

}
