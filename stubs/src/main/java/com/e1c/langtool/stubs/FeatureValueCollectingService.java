// Stand-in for the translation tool's core service that collects strings: it reads the source's
// file and hands on one feature value a "name=value" line.
package com.e1c.langtool.stubs;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.collector.CollectingException;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collects the {@code name=value} lines of a source's file; lines without {@code =} are skipped.
 */
public class FeatureValueCollectingService implements IFeatureValueCollectingService {

	@Override
	public void forEachCollected(TranslationSource source, ICollectingParameters parameters, IProgressMonitor monitor,
		BiConsumer<Object, FeatureValue> consumer) throws CollectingException {
		IFile file = source.getFile();
		if (file == null) {
			throw new IllegalArgumentException("Nothing to collect from " + source); //$NON-NLS-1$
		}
		try (BufferedReader reader =
			new BufferedReader(new InputStreamReader(file.getContents(true), StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				int idx = line.indexOf('=');
				if (idx > 0 && (idx < line.length() - 1 || parameters.isCollectEmptyValue())) {
					consumer.accept(file, new FeatureValue(line.substring(0, idx).trim(), line.substring(idx + 1).trim()));
				}
			}
		} catch (CoreException | IOException e) {
			throw new CollectingException("Cannot read " + file.getFullPath(), e); //$NON-NLS-1$
		}
	}

}
