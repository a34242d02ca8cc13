// Stand-in bundle activator: registers in OSGi the services that the host IDE and the translation
// tool's core would publish and that the builder plug-in binds with toService().
package com.e1c.langtool.stubs;

import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.platform.ITranslatingProjectManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Publishes the stand-in services.
 */
public class StubsActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		context.registerService(ITranslatingProjectManager.class, new TranslatingProjectManager(), null);
		context.registerService(IFeatureValueCollectingService.class, new FeatureValueCollectingService(), null);
		context.registerService(new String[] { IDtProjectManager.class.getName(), IBmModelManager.class.getName(),
			IQualifiedNameFilePathConverter.class.getName() }, new DtPlatform(), null);
	}

	@Override
	public void stop(BundleContext context) {
		// the framework unregisters the services
	}

}
