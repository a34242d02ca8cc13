// Stand-in for the translation tool's core: what a collection takes in.
package com.e1c.langtool.collector;

/**
 * The parameters of a collection.
 */
public interface ICollectingParameters {

	/**
	 * @return whether features with an empty value are collected too
	 */
	boolean isCollectEmptyValue();

}
