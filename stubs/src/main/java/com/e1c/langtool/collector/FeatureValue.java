// Stand-in for the translation tool's core: one collected string.
package com.e1c.langtool.collector;

import java.util.Objects;

/**
 * The value of one feature of a source.
 */
public class FeatureValue {

	private final String feature;

	private final String value;

	/**
	 * @param feature the name of the feature
	 * @param value its value
	 */
	public FeatureValue(String feature, String value) {
		this.feature = feature;
		this.value = value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.feature, this.value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FeatureValue && Objects.equals(this.feature, ((FeatureValue) obj).feature)
			&& Objects.equals(this.value, ((FeatureValue) obj).value);
	}

	@Override
	public String toString() {
		return this.feature + '=' + this.value;
	}

}
