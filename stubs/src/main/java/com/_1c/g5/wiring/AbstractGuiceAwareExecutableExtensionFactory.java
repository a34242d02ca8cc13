// Stand-in for the host IDE's extension factory that creates executable extensions through a Guice injector.
package com._1c.g5.wiring;

import com.google.inject.Injector;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Creates the class named in the initialization data (a String, or the {@code class} parameter)
 * with the injector of the plug-in.
 */
public abstract class AbstractGuiceAwareExecutableExtensionFactory
	implements IExecutableExtensionFactory, IExecutableExtension {

	private static final String CLASS_PARAMETER = "class"; //$NON-NLS-1$

	private String className;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		this.className = data instanceof Map ? (String) ((Map<?, ?>) data).get(CLASS_PARAMETER) : (String) data;
	}

	@Override
	public Object create() throws CoreException {
		try {
			return getInjector().getInstance(getBundle().loadClass(this.className));
		} catch (ClassNotFoundException e) {
			throw new CoreException(Status.error("Cannot load " + this.className, e)); //$NON-NLS-1$
		}
	}

	/**
	 * @return the bundle that loads the created classes
	 */
	protected abstract Bundle getBundle();

	/**
	 * @return the injector that creates the classes
	 */
	protected abstract Injector getInjector();

}
