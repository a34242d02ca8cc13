// Stand-in for the host IDE's model transaction, reduced to the look-up the plug-in calls.
package com._1c.g5.v8.bm.core;

/**
 * A transaction on the model of one project.
 */
public interface IBmTransaction {

	/**
	 * @param fqn the fully qualified name of a top object
	 * @return the top object, or {@code null} if the model has none of that name
	 */
	IBmObject getTopObjectByFqn(String fqn);

}
