// Stand-in for the host IDE's service that maps the file of a top object to its fully qualified name.
package com._1c.g5.v8.dt.core.filesystem;

import org.eclipse.core.runtime.IPath;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Maps file paths to fully qualified names of top objects.
 */
public interface IQualifiedNameFilePathConverter {

	/**
	 * @param path the workspace path of a top object's file
	 * @return its fully qualified name, or {@code null} if the path holds no top object
	 */
	QualifiedName getFqn(IPath path);

}
