// Stand-in for the translation tool's core: the parameters of a collection and their builder.
// The stand-in collector reads one file a source, so only the empty-value flag changes what it
// collects; the other builder calls are accepted and have no effect here.
package com.e1c.langtool.collector;

import java.util.Set;

/**
 * The parameters of a collection.
 */
public final class CollectingParameters implements ICollectingParameters {

	private final boolean collectEmptyValue;

	private CollectingParameters(boolean collectEmptyValue) {
		this.collectEmptyValue = collectEmptyValue;
	}

	/**
	 * @return a new builder
	 */
	public static Builder builder() {
		return new Builder();
	}

	@Override
	public boolean isCollectEmptyValue() {
		return this.collectEmptyValue;
	}

	/**
	 * Builds the parameters of a collection.
	 */
	public static final class Builder {

		private boolean collectEmptyValue;

		public Builder collectChildObjects() {
			return this;
		}

		public Builder collectModel() {
			return this;
		}

		public Builder collectInterface() {
			return this;
		}

		public Builder collectSubResources() {
			return this;
		}

		public Builder collectComputedStrings() {
			return this;
		}

		public Builder collectEmptyValue() {
			this.collectEmptyValue = true;
			return this;
		}

		public Builder setLanguages(Set<String> languages) {
			return this;
		}

		public Builder enableCache() {
			return this;
		}

		public ICollectingParameters build() {
			return new CollectingParameters(this.collectEmptyValue);
		}

	}

}
