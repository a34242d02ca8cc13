// Stand-in for the translation tool's core: the translation storage service, bound by the plug-in
// and called by none of its classes.
package com.e1c.langtool.storage;

/**
 * Manages translation storages.
 */
public interface ITranslationStorageManager {
}
