// Stand-in for the translation tool's core: the service that collects the strings of a source.
package com.e1c.langtool.collector;

import com.e1c.langtool.TranslationSource;

import java.util.function.BiConsumer;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collects the feature values of translation sources.
 */
public interface IFeatureValueCollectingService {

	/**
	 * Hands each collected feature value, with the object that holds it, to the consumer.
	 *
	 * @param source the source
	 * @param parameters what to collect
	 * @param monitor the progress monitor
	 * @param consumer takes each object and feature value
	 * @throws CollectingException if the source cannot be read
	 * @throws IllegalArgumentException if the source has nothing to collect from
	 */
	void forEachCollected(TranslationSource source, ICollectingParameters parameters, IProgressMonitor monitor,
		BiConsumer<Object, FeatureValue> consumer) throws CollectingException;

}
