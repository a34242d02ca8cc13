/*
 * Loads the localized strings for this package: when the class loads, NLS fills each public static
 * String field from the bundle key with the same name.
 */
package com.e1c.langtool.internal.builder;

import org.eclipse.osgi.util.NLS;

/**
 * Локализованные сообщения для этого пакета.
 * 
 */
final class Messages
    extends NLS
{
    /**
     * Base name of the properties bundle that NLS resolves in this package.
     */
    private static final String BUNDLE_NAME = "com.e1c.langtool.internal.builder.messages"; //$NON-NLS-1$

    public static String BuiltResourceQueue_IndexingTranslationsFor;
    public static String BuiltResourceQueue_IndexingTranslationsJobName;
    public static String BuiltResourceQueue_InvokingParticipantsTaskName;
    public static String InvokeParticipantService_NumberProcessedResourcesTaskName;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
