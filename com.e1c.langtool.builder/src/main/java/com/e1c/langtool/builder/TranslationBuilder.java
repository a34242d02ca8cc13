package com.e1c.langtool.builder;

import com.e1c.langtool.internal.builder.plugin.BuilderPlugin;
import com.e1c.langtool.platform.ITranslatingProject;
import com.e1c.langtool.platform.ITranslatingProjectManager;
import com.google.inject.Inject;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Представляет собой планировщик проанализированных файлов локализации.
 * <p>
 * Является инкрементальным сборщиком для проектов, содержащих в себе файлы
 * локализации. Сборщик регистрируется под идентификатором {@link #BUILDER_ID}.
 * 
 * <p>
 * Основной задачей сборщика является сбор файлов локализации в проекте и
 * последующая передача их в очередь обработки {@link IBuiltResourceQueue}.
 * Различаются 2 режима сборки: полная и неполная. При полной сборке оповещения
 * очереди отключаются и по завершении выдается одно событие на весь проект.
 */
public class TranslationBuilder extends IncrementalProjectBuilder {
	
	/** Empty result returned by the build operations. */
	private static final IProject[] EMPTY_PROJ_ARR = new IProject[0];
	
	/** Unique identifier for Translation Builder. */
	public static final String BUILDER_ID = "com.e1c.langtool.builder.translationBuilder"; //$NON-NLS-1$
	
	@Inject
	protected ITranslatingProjectManager translatingProjectManager;
	
	@Inject
	private IBuiltResourceQueue resourceQueue;
	
	protected ITranslatingProject getTranslatingProject() {
		return translatingProjectManager.getProject(getProject());
	}
	
	@Override
    protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		// Both collaborators are taken from the plugin injector when field injection has not
		// filled them.
		initInjected();
		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		ITranslatingProject project = getTranslatingProject();
		// Projects that are not translating queue nothing and ask the platform to track no other
		// projects.
		if (!project.isTranslating()) {
			return EMPTY_PROJ_ARR;
		}
		// The queue is muted during a full build so files do not fire one event each. Unmute then
		// commits the storages and fires a single ADDED event for the whole project, also when the
		// build is canceled.
		if (kind == FULL_BUILD) {
			resourceQueue.mute();
			try {
				fullBuild(subMonitor.newChild(1));
			} finally {
				IProject proj = project.getProject();
				resourceQueue.unmute(new QueueChangeEvent(proj.getFullPath().toString(), ActionType.ADDED, proj.getName()));
			}
		} else {
			IResourceDelta delta = getDelta(getProject());
			// A null delta means no earlier state is known, so the whole project is walked. Unlike
			// FULL_BUILD, the queue stays unmuted and every file fires its own event.
			if (delta == null) {
				fullBuild(subMonitor.newChild(1));
			} else {
				incrementalBuild(delta, subMonitor.newChild(1));
			}
		}
		return EMPTY_PROJ_ARR;
	}
	
	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		initInjected();
		try {
			// processResource returns false for CLEANED, so only the project itself is visited and
			// queued as one CLEANED entry.
			getProject().accept(new ResourceVisitor(ActionType.CLEANED, monitor));
		} catch (CoreException e) {
			BuilderPlugin.logError(e);
		}
	}
	
	protected void fullBuild(final IProgressMonitor monitor) {
		try {
			getProject().accept(new ResourceVisitor(monitor));
		} catch (CoreException e) {
			BuilderPlugin.logError(e);
		}
	}
	
	protected void incrementalBuild(final IResourceDelta delta, final IProgressMonitor monitor) {
		try {
			// Each delta kind goes through ActionType.valueOf. An unsupported kind stops the whole
			// walk at that delta, and the error is only logged.
			delta.accept(new ResourceVisitor(monitor));
		} catch (CoreException | IllegalArgumentException e) {
			// IllegalArgumentException comes from ActionType.valueOf for unsupported delta kinds
			BuilderPlugin.logError(e);
		}
	}
	
	/**
	 * Calls for single {@code resource} for Builder-specific processing.
	 * @param resource any workspace resource
	 * @param actionType type of the action applied to the resource
	 * @param monitor progress monitor for canceling
	 * @return true, if related {@link IResourceVisitor} should visit children.
	 */
	protected boolean processResource(IResource resource, ActionType actionType, IProgressMonitor monitor) {
		// CLEANED is queued for any resource and stops descent. Files are queued with their action
		// and have no children. Folders and the project are never queued themselves, but their
		// children are visited.
		if (actionType == ActionType.CLEANED) {
			resourceQueue.add(getTranslatingProject().getProject(), new BuiltResource(resource.getFullPath().toString(), ActionType.CLEANED));
		} else if (resource.getType() == IResource.FILE) {
			monitor.setTaskName(Messages.TranslationBuilder_CollectingResourcePath + String.valueOf(resource.getProjectRelativePath()));
			resourceQueue.add(getTranslatingProject().getProject(), new BuiltResource(resource.getFullPath().toString(), actionType));
		} else {
			return true;
		}
		return false;
	}
	
	private void initInjected() {
		// Only translatingProjectManager is checked, so both fields are filled together or not at
		// all.
		if (translatingProjectManager == null) {
			translatingProjectManager = BuilderPlugin.getDefault().getInjector().getInstance(ITranslatingProjectManager.class);
			resourceQueue = BuilderPlugin.getDefault().getInjector().getInstance(IBuiltResourceQueue.class);
		}
	}
	
	/**
	 * Serves full walks, where one fixed action is used (ADDED unless given), and delta walks,
	 * where the action comes from each delta's kind.
	 */
	private class ResourceVisitor implements IResourceDeltaVisitor, IResourceVisitor {
		
		private IProgressMonitor monitor;
		private ActionType type = ActionType.ADDED;
		
		public ResourceVisitor(IProgressMonitor monitor) {
			this.monitor = monitor;
		}
		
		public ResourceVisitor(ActionType type, IProgressMonitor monitor) {
			this.type = type;
			this.monitor = monitor;
		}
		
		@Override
		public boolean visit(IResourceDelta delta) throws CoreException {
			return visit(delta.getResource(), ActionType.valueOf(delta.getKind()));
		}
		
		@Override
		public boolean visit(IResource resource) throws CoreException {
			return visit(resource, type);
		}
		
		protected boolean visit(IResource resource, ActionType actionType) {
			checkCancel();
			return processResource(resource, actionType, monitor);
		}
		
		protected void checkCancel() {
			// OperationCanceledException is not caught by the CoreException handlers, so it leaves
			// build() and reaches the platform.
			if (monitor.isCanceled()) {
				BuilderPlugin.logInfo(Messages.TranslationBuilder_CanceledBuilderLogMsg);
				throw new OperationCanceledException();
			}
		}
		
	}
	
}
