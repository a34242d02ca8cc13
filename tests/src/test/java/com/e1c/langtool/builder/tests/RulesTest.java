/*
 * Checks the smaller rules the jobs rest on, some through the builder's internal classes directly.
 * It covers how delta kinds map to actions, how the per-project storage keeps its set and clean
 * action across deactivation, how the participant registry looks participants up, how the .mdo
 * fallback picks a name, what content a removed file yields, and how a canceled build is reported.
 */
package com.e1c.langtool.builder.tests;

import static org.eclipse.core.resources.IncrementalProjectBuilder.FULL_BUILD;
import static org.eclipse.core.resources.IncrementalProjectBuilder.INCREMENTAL_BUILD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.e1c.langtool.builder.ActionType;
import com.e1c.langtool.builder.BuiltResource;
import com.e1c.langtool.builder.TranslationBuilder;
import com.e1c.langtool.internal.builder.BuilderParticipantRegistry;
import com.e1c.langtool.internal.builder.BuiltResourceStorage;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * The rules, branches and error paths the jobs rest on.
 */
public class RulesTest extends AbstractBuilderTest {

	@Test
	public void actionTypeComesOnlyFromAddedRemovedAndChangedDeltas() {
		assertEquals(ActionType.ADDED, ActionType.valueOf(IResourceDelta.ADDED));
		assertEquals(ActionType.REMOVED, ActionType.valueOf(IResourceDelta.REMOVED));
		assertEquals(ActionType.CHANGED, ActionType.valueOf(IResourceDelta.CHANGED));
		try {
			// ADDED_PHANTOM is a delta kind outside the three supported ones, so valueOf throws
			// IllegalArgumentException for it.
			ActionType.valueOf(IResourceDelta.ADDED_PHANTOM);
			fail();
		} catch (IllegalArgumentException expected) {
			// not supported
		}
	}

	@Test
	public void storageKeepsItsSetAndCleanActionAcrossReopening() throws Exception {
		IProject project = project("Storage", true);
		// The storage is built directly for one project and activated before each round of use
		// below.
		BuiltResourceStorage storage = new BuiltResourceStorage(project);
		storage.activate();
		BuiltResource resource = new BuiltResource("/Storage/a.mdo", ActionType.CHANGED);
		try {
			// setCleanAction refuses a resource whose action is CLEANED.
			storage.setCleanAction(new BuiltResource("/Storage", ActionType.CLEANED));
			fail();
		} catch (IllegalArgumentException expected) {
			// only setDefaultCleanAction sets CLEANED
		}
		storage.setCleanAction(resource);
		assertEquals(Optional.of(resource), storage.getCleanAction());
		storage.removeCleanAction();
		assertEquals(Optional.empty(), storage.getCleanAction());
		storage.add(resource);
		// Committing before deactivating is what lets the added resource survive to the next
		// activation.
		storage.commit();
		storage.deactivate();
		assertFalse(storage.isActivated());

		storage.activate();
		// remove finds an equal but new resource, which shows the set was reloaded and that
		// equality goes by path and action.
		assertTrue(storage.remove(new BuiltResource("/Storage/a.mdo", ActionType.CHANGED)));
		assertEquals("no clean action appears that nobody set", Optional.empty(), storage.getCleanAction());
		// Records a CLEANED resource for the project path, here /Storage, which the third
		// activation reads back.
		storage.setDefaultCleanAction();
		storage.commit();
		storage.deactivate();

		storage.activate();
		assertEquals(Optional.of(new BuiltResource("/Storage", ActionType.CLEANED)), storage.getCleanAction());
		// The set is empty because the removal was committed before the second deactivation.
		assertTrue(storage.isEmpty());
		storage.deactivate();
	}

	@Test
	public void registryFindsParticipantsByIdOnly() {
		BuilderParticipantRegistry registry = new BuilderParticipantRegistry();
		// An unknown id yields null rather than an exception.
		assertNull(registry.getParticipantById("unknown"));
		assertTrue(registry.getParticipantById(
			"com.e1c.langtool.builder.tests.recordingParticipant") instanceof RecordingParticipant);
		assertTrue(registry.getAllParticipants().stream().anyMatch(RecordingParticipant.class::isInstance));
	}

	@Test
	public void mdoFallbackTakesTheNameBeforeTheLastUnderscore() throws Exception {
		IProject project = project("Names", true);
		write(project, "Goods.mdo", "Name=Goods");
		write(project, "A_B.mdo", "Name=AB");
		project.build(FULL_BUILD, null);
		// Draining the full build leaves only the fallback's output for the assertion below.
		invoke(queue, project);
		write(project, "Goods.txt", "no underscore");
		write(project, "_Goods.txt", "underscore at the start");
		write(project, "A_B_C.txt", "last underscore");
		project.build(INCREMENTAL_BUILD, null);
		// Only A_B_C.txt falls back: cutting at its last underscore gives A_B, so A_B.mdo is
		// reported. Goods.txt has no underscore and _Goods.txt leaves an empty name, so neither
		// maps to Goods.mdo.
		assertEquals(List.of("ADDED /Names/A_B.mdo [Name=AB]"), invoke(queue, project));
	}

	@Test
	public void contentThatCannotBeCollectedIsEmpty() throws Exception {
		IProject project = project("Removed", true);
		write(project, "Goods.mdo", "Name=Goods");
		project.build(FULL_BUILD, null);
		invoke(queue, project);
		project.getFile("Goods.mdo").delete(true, null);
		project.build(INCREMENTAL_BUILD, null);
		// The file is gone when the participants run, so its content comes back empty instead of
		// failing.
		assertEquals(List.of("REMOVED /Removed/Goods.mdo []"), invoke(queue, project));
	}

	@Test
	public void canceledBuildThrowsAndLogsAnInfo() throws Exception {
		IProject project = project("Canceled", true);
		project.build(FULL_BUILD, null);
		// The full build of a project holding only the marker reports one project event, which is
		// drained here.
		events(1);
		// a.mdo gives the incremental build a delta to work on. The proxy below answers isCanceled
		// with true only while a class whose name starts with TranslationBuilder's is on the call
		// stack, so the platform's own checks pass and only the builder sees the cancel; every
		// other method goes to a NullProgressMonitor.
		write(project, "a.mdo", "a=1");
		// canceled as soon as the builder asks (a proxy: the test probe holds no classes beside the test's)
		IProgressMonitor monitor = (IProgressMonitor) Proxy.newProxyInstance(IProgressMonitor.class.getClassLoader(),
			new Class<?>[] { IProgressMonitor.class }, (proxy, method, args) -> "isCanceled".equals(method.getName())
				? StackWalker.getInstance().walk(frames -> frames
					.anyMatch(frame -> frame.getClassName().startsWith(TranslationBuilder.class.getName())))
				: method.invoke(new NullProgressMonitor(), args));
		List<IStatus> logged = new CopyOnWriteArrayList<>();
		ILogListener log = (status, plugin) -> logged.add(status);
		// The log listener is removed in finally so it never outlives this test in the shared
		// framework.
		Platform.addLogListener(log);
		try {
			// The builder's OperationCanceledException travels out of IProject.build to this
			// caller.
			project.build(INCREMENTAL_BUILD, monitor);
			fail();
		} catch (OperationCanceledException expected) {
			// reaches the platform and its caller
		} finally {
			Platform.removeLogListener(log);
		}
		// The cancel is logged at INFO severity with exactly this message.
		assertTrue(logged.stream().anyMatch(status -> status.getSeverity() == IStatus.INFO
			&& "The translation build was canceled.".equals(status.getMessage())));
		// Nothing was reported for a.mdo, because the build stopped before queuing it.
		assertEquals(List.of(), events(0));
		try {
			// A canceled full build throws in the same way.
			project.build(FULL_BUILD, monitor);
			fail();
		} catch (OperationCanceledException expected) {
			// the queue is unmuted all the same
		}
		// The cancel must not leave the queue muted.
		assertFalse(queue.isMute());
	}

}
