/*
 * Declares which services the builder's Guice injector takes from the OSGi service registry
 * instead of constructing them itself. There are four language-tool services and three
 * development-tool platform services. The Plugin given to the constructor supplies the context
 * that the inherited toService bindings use for these lookups.
 */
package com.e1c.langtool.internal.builder.plugin;

import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com._1c.g5.wiring.AbstractServiceAwareModule;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.e1c.langtool.storage.IStorageSettingsManager;
import com.e1c.langtool.storage.ITranslationStorageManager;

import org.eclipse.core.runtime.Plugin;

/**
 * Module with service dependencies.
 *
 */
class ExternalDependenciesModule
    extends AbstractServiceAwareModule
{
    /**
     * Creates a new instance.
     *
     * @param context plug-in context, used to resolve dependencies from OSGi
     */
    public ExternalDependenciesModule(Plugin context)
    {
        // The context goes to the superclass, which resolves each toService binding in doConfigure
        // against it.
        super(context);
    }

    @Override
    protected void doConfigure()
    {
        // Langtool services
        bind(IFeatureValueCollectingService.class).toService();
        bind(ITranslatingProjectManager.class).toService();
        bind(IStorageSettingsManager.class).toService();
        bind(ITranslationStorageManager.class).toService();
        // 1C EDT services
        bind(IDtProjectManager.class).toService();
        // These bindings name only interfaces, so the platform's registered services decide which
        // implementations are injected.
        bind(IBmModelManager.class).toService();
        bind(IQualifiedNameFilePathConverter.class).toService();
    }

}
