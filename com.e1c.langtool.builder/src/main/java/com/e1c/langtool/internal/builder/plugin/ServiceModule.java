/*
 * Binds the built-resource queue interface to its in-package implementation for the builder's
 * injector.
 */
package com.e1c.langtool.internal.builder.plugin;

import com.e1c.langtool.builder.IBuiltResourceQueue;
import com.e1c.langtool.internal.builder.BuiltResourceQueue;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Module for plug-in specific services implementation.
 *
 */
public class ServiceModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        // Singleton scope makes all injection points in this injector share one queue instance.
        bind(IBuiltResourceQueue.class).to(BuiltResourceQueue.class).in(Singleton.class);
    }
}
