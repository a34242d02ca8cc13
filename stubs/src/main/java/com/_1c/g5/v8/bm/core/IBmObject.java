// Stand-in for the host IDE's model object; the stand-in model's top objects implement it.
package com._1c.g5.v8.bm.core;

/**
 * An object of the model.
 */
public interface IBmObject {
}
