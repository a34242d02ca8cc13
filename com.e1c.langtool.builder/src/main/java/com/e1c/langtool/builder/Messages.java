/*
 * Holds the builder's localized strings as static fields. The static initializer fills each field
 * through NLS from the properties bundle named by BUNDLE_NAME, matching entries to fields by name.
 */
package com.e1c.langtool.builder;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.e1c.langtool.builder.messages"; //$NON-NLS-1$
	public static String TranslationBuilder_CanceledBuilderLogMsg;
	public static String TranslationBuilder_CollectingResourcePath;
	public static String TranslationBuilder_InvokingBuilderParticipantName;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
