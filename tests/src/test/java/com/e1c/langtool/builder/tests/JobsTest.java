/*
 * Builds real workspace projects end to end and checks both the queue's events and what the
 * recording participant receives once the participants are invoked. Events come back as "ACTION
 * path", and contexts as "action source [content]", where the content is the file's key=value
 * lines, sorted.
 */
package com.e1c.langtool.builder.tests;

import static org.eclipse.core.resources.IncrementalProjectBuilder.CLEAN_BUILD;
import static org.eclipse.core.resources.IncrementalProjectBuilder.FULL_BUILD;
import static org.eclipse.core.resources.IncrementalProjectBuilder.INCREMENTAL_BUILD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e1c.langtool.builder.ActionType;
import com.e1c.langtool.builder.BuiltResource;
import com.e1c.langtool.builder.IBuiltResourceQueue.IQueueChangeListener;
import com.e1c.langtool.builder.QueueChangeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * One test a job of the plug-in.
 */
public class JobsTest extends AbstractBuilderTest {

	@Test
	public void fullBuildQueuesEveryFileWithOneEventForTheProject() throws Exception {
		IProject project = project("Full", true);
		write(project, "Catalogs/Goods.mdo", "Name=Goods");
		write(project, "Catalogs/Prices.mdo", "Name=Prices");
		project.build(FULL_BUILD, null);
		// A full build reports one event for the project rather than one per file, yet each file
		// is queued, as the invocation below shows.
		assertEquals(List.of("ADDED /Full"), events(1));
		// The queue must not be left muted after the build.
		assertFalse(queue.isMute());
		assertEquals(List.of("ADDED /Full/Catalogs/Goods.mdo [Name=Goods]", "ADDED /Full/Catalogs/Prices.mdo [Name=Prices]"),
			invoke(queue, project));
	}

	@Test
	public void incrementalBuildQueuesEachDeltaWithItsAction() throws Exception {
		IProject project = project("Incremental", true);
		write(project, "a.mdo", "a=1");
		write(project, "b.mdo", "b=1");
		project.build(FULL_BUILD, null);
		// Draining the full build's event and queued files leaves only the incremental changes for
		// the assertion below.
		events(1);
		invoke(queue, project);
		write(project, "a.mdo", "a=2");
		write(project, "c.mdo", "c=1");
		project.getFile("b.mdo").delete(true, null);
		project.build(INCREMENTAL_BUILD, null);
		// Each delta kind maps to its own action; sorting lists ADDED, CHANGED and REMOVED
		// alphabetically, not in the order the edits were made.
		assertEquals(List.of("ADDED /Incremental/c.mdo", "CHANGED /Incremental/a.mdo", "REMOVED /Incremental/b.mdo"),
			events(3));
	}

	@Test
	public void cleanDropsTheQueueAndTheProject() throws Exception {
		IProject project = project("Clean", true);
		write(project, "a.mdo", "a=1");
		project.build(FULL_BUILD, null);
		events(1);
		project.build(CLEAN_BUILD, null);
		assertEquals(List.of("CLEANED /Clean"), events(1));
		// The participants get a single CLEANED context for the project, with empty content,
		// instead of the queued a.mdo.
		assertEquals(List.of("CLEANED Clean []"), invoke(queue, project));
		// After a clean, the project no longer counts as built.
		assertFalse(queue.getBuiltProjects().contains(project));
	}

	@Test
	public void projectThatIsNotTranslatingQueuesNothing() throws Exception {
		IProject project = project("Plain", false);
		write(project, "a.mdo", "a=1");
		project.build(FULL_BUILD, null);
		project.build(INCREMENTAL_BUILD, null);
		// Without the marker file, neither kind of build queues or reports anything; events(0)
		// still waits 300 ms, so a late event would still be caught.
		assertEquals(List.of(), events(0));
		assertFalse(queue.getBuiltProjects().contains(project));
	}

	@Test
	public void syncInvocationHandsEachResourceToParticipantsAndEmptiesTheQueue() throws Exception {
		IProject project = project("Sync", true);
		// The line without an equals sign is dropped and the empty value is kept, which gives
		// [Comment=, Name=Goods].
		write(project, "Goods.mdo", "Name=Goods\nComment=\nno value line");
		project.build(FULL_BUILD, null);
		// The build queues the project before it returns, so no wait for events is needed here.
		assertTrue(queue.getBuiltProjects().contains(project));
		assertEquals(List.of("ADDED /Sync/Goods.mdo [Comment=, Name=Goods]"), invoke(queue, project));
		// A second invocation gets nothing, because invoking empties the project's queue.
		assertEquals(List.of(), invoke(queue, project));
	}

	@Test
	public void asyncInvocationRunsParticipantsThenTheCallback() throws Exception {
		IProject project = project("Async", true);
		write(project, "a.mdo", "a=1");
		project.build(FULL_BUILD, null);
		List<String> seenByCallback = new ArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		// The returned job must be a user job; the callback runs after the participants, so
		// contexts() already holds their records.
		assertTrue(queue.asyncInvokeParticipants(project, () -> {
			seenByCallback.addAll(contexts());
			done.countDown();
		}).isUser());
		// The callback runs on another thread, and the latch limits the wait to 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(List.of("ADDED /Async/a.mdo [a=1]"), seenByCallback);
	}

	@Test
	public void listenersAreToldUnlessMutedOrRemoved() throws Exception {
		IProject project = project("Listeners", true);
		List<QueueChangeEvent> told = new ArrayList<>();
		IQueueChangeListener other = told::add;
		queue.addQueuePostChangeListener(other);
		queue.add(project, new BuiltResource("/Listeners/a.mdo", ActionType.ADDED));
		queue.mute();
		// b.mdo is queued while the queue is muted, so no listener hears of it, and unmuting does
		// not replay it.
		queue.add(project, new BuiltResource("/Listeners/b.mdo", ActionType.ADDED));
		queue.unmute();
		assertEquals(List.of("ADDED /Listeners/a.mdo"), events(1));
		queue.removeQueuePostChangeListener(other);
		queue.add(project, new BuiltResource("/Listeners/c.mdo", ActionType.ADDED));
		assertEquals(List.of("ADDED /Listeners/c.mdo"), events(1));
		// other was removed before c.mdo was queued, so it holds only the a.mdo event, while the
		// base listener still got c.mdo.
		assertEquals(1, told.size());
		assertEquals("Listeners", told.get(0).getProjectName());
	}

	@Test
	public void queueKeptOnDiskIsInvokedAfterARestart() throws Exception {
		IProject project = project("Disk", true);
		write(project, "a.mdo", "a=1");
		project.build(FULL_BUILD, null);
		Bundle plugin = Platform.getBundle("com.e1c.langtool.builder");
		// Restarting the builder bundle drops its in-memory state, so a.mdo below can only come
		// from the queue kept on disk.
		plugin.stop();
		plugin.start();
		// The service is looked up again after the restart.
		queue = queue();
		queue.add(project, new BuiltResource("/Disk/b.mdo", ActionType.ADDED));
		// The file is written after it was queued, yet its content b=1 still reaches the
		// participant, so content is read when the participants are invoked.
		write(project, "b.mdo", "b=1");
		assertEquals(List.of("ADDED /Disk/a.mdo [a=1]", "ADDED /Disk/b.mdo [b=1]"), invoke(queue, project));
	}

	@Test
	public void fileWithoutSourceFallsBackToItsMdo() throws Exception {
		IProject project = project("Fallback", true);
		write(project, "Catalogs/Goods.mdo", "Name=Goods");
		project.build(FULL_BUILD, null);
		invoke(queue, project);
		write(project, "Catalogs/Goods_Form.txt", "Title=Form");
		project.build(INCREMENTAL_BUILD, null);
		// Goods_Form.txt is reported as the .mdo named by its part before the last underscore,
		// here Goods.mdo, and it carries that .mdo's content.
		assertEquals(List.of("ADDED /Fallback/Catalogs/Goods.mdo [Name=Goods]"), invoke(queue, project));
	}

}
