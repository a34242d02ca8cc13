/*
 * Opens a folder as a workspace project whose build spec holds the translation builder, runs one
 * build of the chosen kind, then invokes the queue's participants synchronously, asynchronously or
 * not at all, and prints the projects the queue reports as built. The queue is the OSGi service
 * the builder plug-in publishes; a listener on it prints and counts each change event. Between
 * steps, awaitQuiet polls that shared counter so listener output settles before the next step
 * starts.
 */
package com.e1c.langtool.example;

import com.e1c.langtool.builder.IBuiltResourceQueue;
import com.e1c.langtool.builder.IBuiltResourceQueue.IQueueChangeListener;
import com.e1c.langtool.builder.TranslationBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Does the host's part: opens a project folder with the translation builder, builds it, invokes the
 * participants through the queue the plug-in publishes and prints what the queue tells.
 */
public class ExampleApplication implements IApplication {

	private static final String USAGE =
		"usage: <project folder> [full|build|clean] [sync|async|none]"; //$NON-NLS-1$

	private static final List<String> KINDS = List.of("full", "build", "clean"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final List<String> MODES = List.of("sync", "async", "none"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// Missing arguments take defaults, so the arguments "proj" give kind "build" and mode
		// "sync"; an unknown kind or mode prints the usage and returns 1.
		String kind = args.length > 1 ? args[1] : "build"; //$NON-NLS-1$
		String mode = args.length > 2 ? args[2] : "sync"; //$NON-NLS-1$
		if (args.length == 0 || !KINDS.contains(kind) || !MODES.contains(mode)) {
			System.out.println(USAGE);
			return 1;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();
		// With autobuilding off, the refresh and the build-spec change below do not start builds
		// of their own, and only the explicit build runs the builder.
		description.setAutoBuilding(false);
		workspace.setDescription(description);
		IProject project = openProject(workspace, new File(args[0]).getAbsoluteFile());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
		IBuiltResourceQueue queue = bundleContext.getService(bundleContext.getServiceReference(IBuiltResourceQueue.class));
		AtomicInteger events = new AtomicInteger();
		IQueueChangeListener listener = event -> System.out.println("queue event " + events.incrementAndGet() + ": " //$NON-NLS-1$ //$NON-NLS-2$
			+ event.getActionType() + " " + event.getPath() + " (project " + event.getProjectName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The listener is added before the build so that events raised by the build itself are
		// counted and printed.
		queue.addQueuePostChangeListener(listener);

		// The array follows the order of KINDS, so "clean" has index 2 and selects CLEAN_BUILD.
		project.build(new int[] { IncrementalProjectBuilder.FULL_BUILD, IncrementalProjectBuilder.INCREMENTAL_BUILD,
			IncrementalProjectBuilder.CLEAN_BUILD }[KINDS.indexOf(kind)], null);
		awaitQuiet(events);
		if ("sync".equals(mode)) { //$NON-NLS-1$
			queue.syncInvokeParticipants(project, new NullProgressMonitor());
		} else if ("async".equals(mode)) { //$NON-NLS-1$
			CountDownLatch done = new CountDownLatch(1);
			// The callback counts the latch down, and await blocks this thread until the queue
			// reports the invocation done.
			queue.asyncInvokeParticipants(project, done::countDown);
			done.await();
			System.out.println("async invocation done"); //$NON-NLS-1$
		}
		awaitQuiet(events);
		System.out.println("built projects: " //$NON-NLS-1$
			+ queue.getBuiltProjects().stream().map(IProject::getName).sorted().collect(Collectors.toList()));
		queue.removeQueuePostChangeListener(listener);
		workspace.save(true, null);
		return EXIT_OK;
	}

	@Override
	public void stop() {
		// nothing to stop
	}

	/**
	 * Listeners are told on threads of their own: waits until no event has come for a while.
	 */
	private static void awaitQuiet(AtomicInteger events) throws InterruptedException {
		// Samples the counter, sleeps 300 ms and repeats until a whole sleep passes without a new
		// event, so it returns after at least 300 ms even when no event comes.
		int seen;
		do {
			seen = events.get();
			Thread.sleep(300);
		} while (seen != events.get());
	}

	private static IProject openProject(IWorkspace workspace, File folder) throws CoreException {
		// The project is named after the folder's last segment; an existing project of that name
		// is reused as it is.
		IProject project = workspace.getRoot().getProject(folder.getName());
		if (!project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(folder.getName());
			description.setLocation(new Path(folder.getPath()));
			project.create(description, null);
		}
		project.open(null);
		IProjectDescription description = project.getDescription();
		ICommand[] commands = description.getBuildSpec();
		// The builder is appended only when absent, so reruns on the same workspace do not add it
		// twice; copyOf keeps the existing commands in their order.
		if (Arrays.stream(commands).noneMatch(c -> TranslationBuilder.BUILDER_ID.equals(c.getBuilderName()))) {
			ICommand command = description.newCommand();
			command.setBuilderName(TranslationBuilder.BUILDER_ID);
			commands = Arrays.copyOf(commands, commands.length + 1);
			commands[commands.length - 1] = command;
			description.setBuildSpec(commands);
			project.setDescription(description, null);
		}
		return project;
	}

}
