/*
 * Carries one participant event: the translation source, the action applied to it and the feature
 * values current at that moment, all fixed at construction and exposed through getters.
 */
package com.e1c.langtool.internal.builder;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.builder.ActionType;
import com.e1c.langtool.builder.ITranslationBuilderParticipant;
import com.e1c.langtool.collector.FeatureValue;
import com.google.common.collect.HashMultiset;

import java.util.Collection;
import java.util.Collections;

/**
 * The content is passed to participants read-only. Equality and hash use the source's id rather
 * than the source object, and the content's values whatever collection holds them.
 */
public final class BuildContext implements ITranslationBuilderParticipant.IBuildContext {

	private final TranslationSource source;
	private final ActionType actionType;
	private final Collection<FeatureValue> featureValues;

	public BuildContext(TranslationSource translationSource, ActionType actionType,
			Collection<FeatureValue> featureValues) {
		this.source = translationSource;
		this.actionType = actionType;
		// Collections.unmodifiableCollection throws NullPointerException on null, so featureValues
		// must be non-null. The result is a read-only view, so later changes made through the
		// caller's own collection still show through it.
		this.featureValues = Collections.unmodifiableCollection(featureValues);
	}

	@Override
	public ActionType getActionType() {
		return actionType;
	}

	@Override
	public Collection<FeatureValue> getContent() {
		return featureValues;
	}

	@Override
	public TranslationSource getSource() {
		return source;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((actionType == null) ? 0 : actionType.hashCode());
		// Copying into a HashMultiset makes the hash depend on elements and their counts but not
		// on order or collection type. For example, lists [a, b, a] and [a, a, b] hash alike,
		// while [a, b] does not. The copy is rebuilt on every call, so the cost grows with the
		// content size.
		result = prime * result + ((featureValues == null) ? 0 : HashMultiset.create(featureValues).hashCode());
		result = prime * result + ((source == null) ? 0 : source.getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The class is final, so this check matches only other BuildContext instances.
		if (getClass() != obj.getClass()) {
			return false;
		}
		BuildContext other = (BuildContext) obj;
		if (actionType != other.actionType) {
			return false;
		}
		if (featureValues == null) {
			if (other.featureValues != null) {
				return false;
			}
		} else if (!HashMultiset.create(featureValues).equals(HashMultiset.create(other.featureValues))) {
			return false;
		}
		if (source == null) {
			if (other.source != null) {
				return false;
			}
		} else if (!source.getId().equals(other.source.getId())) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		// Content is left out, so large value collections do not end up in logs.
		return "BuildContext [actionType=" + actionType + ", source=" + source + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}	
}
