/*
 * Gathers built resources into one storage per project and later runs build participants over a
 * project's storage. add stores a resource and, unless muted, commits it and notifies listeners
 * asynchronously. mute defers both, and unmute commits every storage and may fire one event.
 * Participants run under a per-project lock, either in the calling thread or in a Job scheduled
 * from a pool thread. A cleaned result drops that project's storage. Storages and projects are
 * changed only while this object's monitor is held.
 */
package com.e1c.langtool.internal.builder;

import com._1c.g5.wiring.IManagedService;
import com.e1c.langtool.builder.ActionType;
import com.e1c.langtool.builder.BuiltResource;
import com.e1c.langtool.builder.IBuiltResourceQueue;
import com.e1c.langtool.builder.QueueChangeEvent;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

@Singleton
public class BuiltResourceQueue implements IBuiltResourceQueue, IManagedService {
	
	/**
	 * Keyed by project name. A project's storage exists from its first add until participants
	 * report it cleaned.
	 */
	private final Map<String, IBuiltResourceStorage> storages;
	private volatile boolean muteState = false;
	private final ListenerList<IQueueChangeListener> listeners = new ListenerList<>();
	
	@Inject
	private Provider<InvokeParticipantService> participantServiceProvider;
	/**
	 * Obtained lazily in getParticipantService. The field is volatile so deactivate can read it
	 * without the monitor.
	 */
	private volatile InvokeParticipantService participantService;
	
	/**
	 * Used only to call job.schedule off the caller's thread.
	 */
	private final ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * One lock per project name, created on demand and kept afterwards. Runs for the same project
	 * are serialized, while runs for different projects can proceed in parallel.
	 */
	private final ConcurrentMap<String, Lock> locks = new ConcurrentHashMap<>();
	private final Map<String, IProject> projects = new HashMap<>();
	
	public BuiltResourceQueue() {
		storages = new HashMap<>();
	}
	
	@Override
	public synchronized void add(IProject project, BuiltResource resource) {
		putResource(project, resource);
		// The mute flag is read under the same monitor that mute and unmute take. Each add
		// therefore either commits and fires now or is left for the next unmute to commit.
		if (!muteState) {
			QueueChangeEvent event = new QueueChangeEvent(resource.getPath(), resource.getType(), project.getName());
			fireChangedActions(event);
		}
	}
	
	@Override
	public Job asyncInvokeParticipants(IProject project, Runnable callback) {
		Job job = createJob(project, callback);
		// The Job is created before submission, so the caller gets back the instance that will run
		// and can join or cancel it.
		executorService.submit(() -> job.schedule());
		return job;
	}
	
	@Override
	public void syncInvokeParticipants(IProject project, IProgressMonitor monitor) {
		safeInvokeParticipants(project, monitor);
	}
	
	@Override
	public Collection<IProject> getBuiltProjects() {
		return projects.values();
	}
	
	@Override
	public void addQueuePostChangeListener(IQueueChangeListener listener) {
		listeners.add(listener);
	}
	
	@Override
	public void removeQueuePostChangeListener(IQueueChangeListener listener) {
		listeners.remove(listener);
	}
	
	@Override
	public synchronized void mute() {
		muteState = true;
	}
	
	@Override
	public synchronized void unmute() {
		muteState = false;
		// Commits everything added while muted, including storages created during that period, but
		// fires no event.
		storages.values().forEach(IBuiltResourceStorage::commit);
	}
	
	@Override
	public synchronized void unmute(QueueChangeEvent event) {
		muteState = false;
		storages.values().forEach(IBuiltResourceStorage::commit);
		fireChangedActions(event);
	}
	
	@Override
	public boolean isMute() {
		return muteState;
	}
	
	@Override
	public void activate() {
		/* nothing to perform */
	}
	
	@Override
	public void deactivate() {
		executorService.shutdown();
		if (participantService != null) {
			// Shut down only if participants were ever invoked.
			participantService.shutdown();
		}
	}
	
	private static void runSafeAsync(Runnable runnable) {
		// SafeRunner catches and logs what the task throws, so a failing listener or callback does
		// not affect the caller or other tasks. Tasks run on the common ForkJoin pool.
		CompletableFuture.runAsync(() -> SafeRunner.run(runnable::run));
	}
	
	private Job createJob(IProject project, Runnable callback) {
		Job job = new Job(Messages.BuiltResourceQueue_IndexingTranslationsFor + project.getName()) {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.BuiltResourceQueue_InvokingParticipantsTaskName, 1);
				safeInvokeParticipants(project, monitor);
				// The callback runs after the participants have finished, on its own async task,
				// so the Job returns without waiting for it.
				runSafeAsync(callback);
				return Status.OK_STATUS;
			}
			
		};
		job.setUser(true);
		return job;
	}
	
	private void safeInvokeParticipants(IProject project, IProgressMonitor progressMonitor) {
		// The lock is taken before the storage is looked up, so two runs for one project never
		// process the same storage at once.
		Lock lockByProject = locks.computeIfAbsent(project.getName(), key -> new ReentrantLock());
		lockByProject.lock();
		try {
			invokeParticipants(project, progressMonitor);
		} finally {
			lockByProject.unlock();
		}
	}
	
	private void invokeParticipants(IProject project, IProgressMonitor progressMonitor) {
		IBuiltResourceStorage storage;
		synchronized (this) {
			// The lookup holds the monitor, but processing below does not, so add calls are not
			// blocked while participants run.
			storage = storages.get(project.getName());
		}
		if (storage == null) {
			// nothing has been collected for the project
			return;
		}
		// true means the storage was cleaned. The project is then dropped, and its next add starts
		// a fresh storage on the same file. The drop holds the lock that add holds, so no add reaches
		// the closed storage.
		boolean cleaned = getParticipantService().process(storage, progressMonitor);
		if (cleaned) {
			synchronized (this) {
				storage.deactivate();
				storages.remove(project.getName());
				projects.remove(project.getName());
			}
		}
	}
	
	private void putResource(IProject project, BuiltResource resource) {
		// On a project's first add, a storage is created, activated and recorded together with the
		// project. Later IProject objects with the same name reuse this entry.
		IBuiltResourceStorage storage = storages.computeIfAbsent(project.getName(), key -> {
			IBuiltResourceStorage newStorage = new BuiltResourceStorage(project);
			newStorage.activate();
			projects.put(project.getName(), project);
			return newStorage;
		});
		// A CLEANED resource is not stored as an entry. Instead it empties the storage and sets
		// its default clean action.
		if (resource.getType() == ActionType.CLEANED) {
			storage.clear();
			storage.setDefaultCleanAction();
		} else {
			storage.add(resource);
		}
		if (!muteState) {
			storage.commit();
		}
	}
	
	private void fireChangedActions(QueueChangeEvent event) {
		// Each listener gets its own async task, so neither add nor unmute waits for listeners,
		// and the order of delivery across listeners or events is not fixed.
		listeners.forEach(listener -> runSafeAsync(() -> listener.changed(event)));
	}
	
	/**
	 * Synchronized so the provider is asked at most once.
	 */
	private synchronized InvokeParticipantService getParticipantService() {
		if (participantService == null) {
			participantService = participantServiceProvider.get();
		}
		return participantService;
	}
	
}
