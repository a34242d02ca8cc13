package com.e1c.langtool.example;

import com.e1c.langtool.builder.ITranslationBuilderParticipant;

import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Prints each context it gets: action, source id and content.
 */
public class PrintingParticipant implements ITranslationBuilderParticipant {

	@Override
	public void build(IBuildContext context, IProgressMonitor monitor) {
		System.out.println("participant: " + context.getActionType() + " " + context.getSource().getId() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ context.getContent().stream().map(String::valueOf).sorted().collect(Collectors.toList()));
	}

}
