// Stand-in for the host IDE's project model: its project manager, model manager and file path
// converter. Every open project has a project and a model; the top object of fully qualified name
// "A.B.Name" is the file A/B/Name.mdo of the project, and that path maps back to that name.
package com.e1c.langtool.stubs;

import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;

import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Models each open project's {@code .mdo} files as its top objects.
 */
public class DtPlatform implements IDtProjectManager, IBmModelManager, IQualifiedNameFilePathConverter {

	private static final String MDO_EXTENSION = "mdo"; //$NON-NLS-1$

	@Override
	public IDtProject getDtProject(IProject project) {
		return project.isOpen() ? new IDtProject() {} : null;
	}

	@Override
	public IBmModel getModel(IProject project) {
		return project.isOpen() ? new IBmModel() {} : null;
	}

	@Override
	public <T> T executeReadOnlyTask(IProject project, Function<IBmTransaction, T> task) {
		return task.apply(fqn -> {
			IFile file = project.getFile(new Path(fqn.replace('.', '/')).addFileExtension(MDO_EXTENSION));
			return file.exists() ? new TopObject(file) : null;
		});
	}

	@Override
	public QualifiedName getFqn(IPath path) {
		if (path.segmentCount() < 2 || !MDO_EXTENSION.equals(path.getFileExtension())) {
			return null;
		}
		return QualifiedName.create(path.removeFirstSegments(1).removeFileExtension().segments());
	}

	/**
	 * A top object of the model, held in its {@code .mdo} file.
	 */
	public static final class TopObject implements IBmObject {

		private final IFile file;

		private TopObject(IFile file) {
			this.file = file;
		}

		/**
		 * @return the file that holds the object
		 */
		public IFile getFile() {
			return this.file;
		}

	}

}
