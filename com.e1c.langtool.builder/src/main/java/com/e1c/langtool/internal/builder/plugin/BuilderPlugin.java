package com.e1c.langtool.internal.builder.plugin;

import com.e1c.langtool.builder.IBuiltResourceQueue;
import com.google.inject.Guice;
import com.google.inject.Injector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator of the translation builder plug-in. It publishes the {@link IBuiltResourceQueue} of its
 * injector as an OSGi service.
 *
 */
public class BuilderPlugin
    extends Plugin
{
    /** The plug-in identifier. */
    public static final String PLUGIN_ID = "com.e1c.langtool.builder"; //$NON-NLS-1$

    private static BuilderPlugin plugin;

    private Injector injector;

    private IBuiltResourceQueue resourceQueue;

    private ServiceRegistration<IBuiltResourceQueue> queueRegistration;

    /**
     * Returns the shared instance.
     *
     * @return the shared instance, or <code>null</code> when the plug-in is not started
     */
    public static BuilderPlugin getDefault()
    {
        return plugin;
    }

    /**
     * Logs the given status.
     *
     * @param status the status to log
     */
    public static void log(IStatus status)
    {
        plugin.getLog().log(status);
    }

    /**
     * Logs the given throwable as an error.
     *
     * @param throwable the throwable to log
     */
    public static void logError(Throwable throwable)
    {
        log(new Status(IStatus.ERROR, PLUGIN_ID, throwable.getMessage(), throwable));
    }

    /**
     * Logs the given message as an information.
     *
     * @param message the message to log
     */
    public static void logInfo(String message)
    {
        log(new Status(IStatus.INFO, PLUGIN_ID, message));
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
        injector = Guice.createInjector(new ServiceModule(), new ExternalDependenciesModule(this));
        resourceQueue = injector.getInstance(IBuiltResourceQueue.class);
        resourceQueue.activate();
        queueRegistration = context.registerService(IBuiltResourceQueue.class, resourceQueue, null);
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        queueRegistration.unregister();
        resourceQueue.deactivate();
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the injector of the plug-in.
     *
     * @return the injector of the plug-in
     */
    public Injector getInjector()
    {
        return injector;
    }
}
