// Stand-in for the host IDE's Guice module that binds interfaces to OSGi services.
package com._1c.g5.wiring;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.Provider;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * A module whose {@code bind(X).toService()} binds X to the OSGi service of that type, looked up
 * through the bundle context of the given plug-in each time X is injected.
 */
public abstract class AbstractServiceAwareModule implements Module {

	private final Plugin context;

	private Binder binder;

	protected AbstractServiceAwareModule(Plugin context) {
		this.context = context;
	}

	@Override
	public final void configure(Binder binder) {
		this.binder = binder;
		doConfigure();
	}

	/**
	 * Declares the bindings.
	 */
	protected abstract void doConfigure();

	/**
	 * @param type the bound type
	 * @return the binding to complete
	 */
	protected <T> ServiceBinding<T> bind(Class<T> type) {
		return new ServiceBinding<>(type);
	}

	/**
	 * A binding of a type to the OSGi service of that type.
	 */
	protected final class ServiceBinding<T> {

		private final Class<T> type;

		private ServiceBinding(Class<T> type) {
			this.type = type;
		}

		/**
		 * Binds the type to its OSGi service.
		 */
		public void toService() {
			binder.bind(type).toProvider(new Provider<T>() {

				@Override
				public T get() {
					BundleContext bundleContext = context.getBundle().getBundleContext();
					ServiceReference<T> reference = bundleContext.getServiceReference(type);
					if (reference == null) {
						throw new IllegalStateException("No OSGi service " + type.getName()); //$NON-NLS-1$
					}
					return bundleContext.getService(reference);
				}

			});
		}

	}

}
