// Stand-in for the translation tool's core: the storage settings service, bound by the plug-in and
// called by none of its classes.
package com.e1c.langtool.storage;

/**
 * Manages the settings of translation storages.
 */
public interface IStorageSettingsManager {
}
