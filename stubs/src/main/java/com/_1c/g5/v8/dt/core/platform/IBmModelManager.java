// Stand-in for the host IDE's model manager service.
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.bm.core.IBmTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;

import java.util.function.Function;

import org.eclipse.core.resources.IProject;

/**
 * Gives the model of a project and runs tasks on it.
 */
public interface IBmModelManager {

	/**
	 * @param project the workspace project
	 * @return the model of the project, or {@code null} if there is none
	 */
	IBmModel getModel(IProject project);

	/**
	 * Runs a task in a read-only transaction on the model of the project.
	 *
	 * @param project the workspace project
	 * @param task the task
	 * @return what the task returns
	 */
	<T> T executeReadOnlyTask(IProject project, Function<IBmTransaction, T> task);

}
