package com.e1c.langtool.builder.tests;

import com.e1c.langtool.builder.ITranslationBuilderParticipant;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Records each context it gets, as "action source [content]".
 */
public class RecordingParticipant implements ITranslationBuilderParticipant {

	/** The recorded contexts. */
	public static final List<String> CONTEXTS = new ArrayList<>();

	@Override
	public void build(IBuildContext context, IProgressMonitor monitor) {
		synchronized (CONTEXTS) {
			CONTEXTS.add(context.getActionType() + " " + context.getSource().getId() + " " //$NON-NLS-1$ //$NON-NLS-2$
				+ context.getContent().stream().map(String::valueOf).sorted().toList());
		}
	}

}
