/*
 * Runs each test class in its own Equinox framework through Pax Exam, and gives subclasses helpers
 * to create projects, write files and collect what the builder queue and the recording participant
 * saw. config wipes a per-class workspace, points the framework at it, and installs each jar from
 * the example's bundle folder except org.eclipse.osgi.jar, plus this module's classes. setUp
 * fetches the queue service, hooks a listener that appends to events, clears the recorded contexts
 * and turns auto-building off. events and contexts both return sorted snapshots and clear their
 * source, so each assertion sees only what happened since the previous call.
 */
package com.e1c.langtool.builder.tests;

import static org.ops4j.pax.exam.CoreOptions.bundle;
import static org.ops4j.pax.exam.CoreOptions.cleanCaches;
import static org.ops4j.pax.exam.CoreOptions.frameworkProperty;
import static org.ops4j.pax.exam.CoreOptions.junitBundles;

import com.e1c.langtool.builder.IBuiltResourceQueue;
import com.e1c.langtool.builder.IBuiltResourceQueue.IQueueChangeListener;
import com.e1c.langtool.builder.TranslationBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.ops4j.pax.exam.Configuration;
import org.ops4j.pax.exam.Option;
import org.ops4j.pax.exam.junit.PaxExam;
import org.ops4j.pax.exam.spi.reactors.ExamReactorStrategy;
import org.ops4j.pax.exam.spi.reactors.PerClass;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts Equinox with the bundles of the example's build and the recording participant, and builds
 * workspace projects with the translation builder.
 */
@RunWith(PaxExam.class)
@ExamReactorStrategy(PerClass.class)
public abstract class AbstractBuilderTest {

	/** The queue's events, as "ACTION path". */
	protected final List<String> events = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Formats each queue event as the action, a space and the path, for example "ADDED /Full". It
	 * is held in a field so tearDown removes the same instance that setUp added.
	 */
	private final IQueueChangeListener listener = event -> events.add(event.getActionType() + " " + event.getPath());

	/**
	 * Not final, because a test that restarts the builder bundle fetches the service again.
	 */
	protected IBuiltResourceQueue queue;

	@Configuration
	public Option[] config() throws IOException {
		// The basedir system property must be set, since Paths.get(null) throws
		// NullPointerException.
		Path base = Paths.get(System.getProperty("basedir"));
		// Each test class gets its own workspace, for example target/workspace-JobsTest, so
		// classes never share projects.
		Path workspace = base.resolve("target/workspace-" + getClass().getSimpleName());
		if (Files.exists(workspace)) {
			try (Stream<Path> files = Files.walk(workspace)) {
				// Reverse order puts children before their parent, so each folder is already empty
				// when it is deleted; File.delete reports failure only by returning false, which
				// is ignored here.
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		// cleanCaches starts the framework without state from an earlier run, and
		// osgi.instance.area makes the freshly wiped folder the workspace location.
		List<Option> options = new ArrayList<>(List.of(cleanCaches(), junitBundles(),
			frameworkProperty("osgi.instance.area").value(workspace.toUri().toString())));
		// The bundles are read from the sibling example module's target/bundles, so that folder
		// must already hold the built jars.
		try (DirectoryStream<Path> jars = Files.newDirectoryStream(base.resolve("../example/target/bundles"), "*.jar")) {
			for (Path jar : jars) {
				// Path.endsWith compares whole name elements, so only a file named exactly
				// org.eclipse.osgi.jar is skipped.
				if (!jar.endsWith("org.eclipse.osgi.jar")) {
					options.add(bundle(jar.toUri().toString()));
				}
			}
		}
		// Installs this module's target/classes folder in place as a bundle, which is how
		// RecordingParticipant gets into the framework.
		options.add(bundle("reference:" + base.resolve("target/classes").toUri()));
		return options.toArray(new Option[0]);
	}

	@Before
	public void setUp() throws CoreException {
		// Fetched before each test, so each test starts from the service registered at that
		// moment.
		queue = queue();
		queue.addQueuePostChangeListener(listener);
		// CONTEXTS is static and shared by every test in the framework, so it is emptied before
		// each one.
		RecordingParticipant.CONTEXTS.clear();
		IWorkspaceDescription description = workspace().getDescription();
		// With auto-building off, writing files starts no build, and the builder runs only when a
		// test calls IProject.build.
		description.setAutoBuilding(false);
		workspace().setDescription(description);
	}

	@After
	public void tearDown() {
		queue.removeQueuePostChangeListener(listener);
	}

	protected IBuiltResourceQueue queue() {
		BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
		return context.getService(context.getServiceReference(IBuiltResourceQueue.class));
	}

	protected static IWorkspace workspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Creates a project with the translation builder; a translating one holds the marker file.
	 */
	protected static IProject project(String name, boolean translating) throws CoreException {
		IProject project = workspace().getRoot().getProject(name);
		IProjectDescription description = workspace().newProjectDescription(name);
		ICommand command = description.newCommand();
		// This builder is the only entry in the build spec, so build calls run the translation
		// builder and nothing else.
		command.setBuilderName(TranslationBuilder.BUILDER_ID);
		description.setBuildSpec(new ICommand[] { command });
		// create throws if the project already exists, so each test needs a distinct project name.
		project.create(description, null);
		project.open(null);
		// The empty marker file at the root, the name TranslatingProjectManager checks, is what
		// makes the project translating.
		if (translating) {
			write(project, ".langtool", "");
		}
		return project;
	}

	protected static IFile write(IProject project, String path, String content) throws CoreException {
		IFile file = project.getFile(path);
		// Only the direct parent folder is created, so a path can go one folder deep, as in
		// Catalogs/Goods.mdo.
		if (file.getParent() instanceof IFolder && !file.getParent().exists()) {
			((IFolder) file.getParent()).create(true, true, null);
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		// Existing files are overwritten, so the same helper produces CHANGED deltas as well as
		// ADDED ones.
		if (file.exists()) {
			file.setContents(stream, true, false, null);
		} else {
			file.create(stream, true, null);
		}
		return file;
	}

	/**
	 * Listeners are told on threads of their own: waits for the given number of events, then a
	 * while longer for any more.
	 *
	 * @return the events, sorted, and forgets them
	 */
	protected List<String> events(int count) throws InterruptedException {
		// Polls every 50 ms for at most 100 rounds, about five seconds, until count events have
		// arrived; a count of 0 skips the polling.
		for (int i = 0; i < 100 && events.size() < count; i++) {
			Thread.sleep(50);
		}
		// The extra 300 ms lets surplus events arrive, so asserting an exact list also shows that
		// nothing more was sent.
		Thread.sleep(300);
		// Locking the synchronized list keeps listener threads from adding between the copy and
		// the clear.
		synchronized (events) {
			List<String> result = events.stream().sorted().toList();
			events.clear();
			return result;
		}
	}

	/**
	 * Invokes the participants synchronously.
	 *
	 * @return the contexts the recording participant got, sorted, and forgets them
	 */
	protected static List<String> invoke(IBuiltResourceQueue queue, IProject project) {
		// The participants run on this thread, so every context is recorded before contexts()
		// reads them.
		queue.syncInvokeParticipants(project, new NullProgressMonitor());
		return contexts();
	}

	protected static List<String> contexts() {
		synchronized (RecordingParticipant.CONTEXTS) {
			// Sorting removes any dependence on the order in which resources were handed over.
			List<String> result = RecordingParticipant.CONTEXTS.stream().sorted().toList();
			RecordingParticipant.CONTEXTS.clear();
			return result;
		}
	}

}
