package com.e1c.langtool.example;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox with the bundles in target/bundles and this module's classes, runs the example
 * application with the given arguments and exits with its result.
 */
public final class Launcher {

	private static final String APPLICATION_ID = "com.e1c.langtool.example.app"; //$NON-NLS-1$

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		Path classes = Paths.get(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path target = classes.getParent();
		List<String> bundles = new ArrayList<>();
		try (DirectoryStream<Path> jars = Files.newDirectoryStream(target.resolve("bundles"), "*.jar")) { //$NON-NLS-1$ //$NON-NLS-2$
			for (Path jar : jars) {
				String name = symbolicName(jar.toFile());
				// the framework runs from the class path; jars without a symbolic name are no bundles
				if (name != null && !name.startsWith("org.eclipse.osgi;") && !name.equals("org.eclipse.osgi")) { //$NON-NLS-1$ //$NON-NLS-2$
					bundles.add("reference:file:" + jar + (name.startsWith("org.apache.felix.scr") ? "@2:start" : "@start")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			}
		}
		bundles.add("reference:file:" + classes + "@start"); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.bundles", String.join(",", bundles)); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.configuration.area", target.resolve("configuration").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.noShutdown", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("eclipse.noRegistryCache", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.setInitialProperties(properties);
		List<String> arguments = new ArrayList<>(List.of("-application", APPLICATION_ID, //$NON-NLS-1$
			"-data", target.resolve("workspace").toString(), "-consoleLog")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		arguments.addAll(List.of(args));
		Object result = EclipseStarter.run(arguments.toArray(new String[0]), null);
		System.exit(result instanceof Integer ? (Integer) result : 1);
	}

	private static String symbolicName(File jar) throws Exception {
		try (JarFile file = new JarFile(jar)) {
			return file.getManifest() == null ? null
				: file.getManifest().getMainAttributes().getValue(new Attributes.Name("Bundle-SymbolicName")); //$NON-NLS-1$
		}
	}

}
