/*
 * Hands the builder plug-in's OSGi bundle and Guice injector to the inherited factory logic, which
 * uses them to create builders with injected dependencies.
 */
package com.e1c.langtool.internal.builder.plugin;

import com._1c.g5.wiring.AbstractGuiceAwareExecutableExtensionFactory;
import com.google.inject.Injector;

import org.osgi.framework.Bundle;

/**
 * Implementation of {@link IExecutableExtensionFactory} which allows
 * to inject dependencies into builders.
 *
 */
public class ExecutableExtensionFactory extends AbstractGuiceAwareExecutableExtensionFactory
{

    @Override
    protected Bundle getBundle()
    {
        return BuilderPlugin.getDefault().getBundle();
    }

    @Override
    protected Injector getInjector()
    {
        // The injector is read from the plug-in on every call rather than cached here.
        return BuilderPlugin.getDefault().getInjector();
    }

}
