package com.e1c.langtool.internal.builder;

import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.core.platform.IDtProject;
import com._1c.g5.v8.dt.core.platform.IDtProjectManager;
import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.TranslationUtils;
import com.e1c.langtool.builder.ActionType;
import com.e1c.langtool.builder.BuiltResource;
import com.e1c.langtool.builder.ITranslationBuilderParticipant;
import com.e1c.langtool.collector.CollectingException;
import com.e1c.langtool.collector.CollectingParameters;
import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.collector.ICollectingParameters;
import com.e1c.langtool.collector.IFeatureValueCollectingService;
import com.e1c.langtool.internal.builder.plugin.BuilderPlugin;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.xtext.naming.QualifiedName;

/**
 * Service for iterating through builtResourceQueue,
 * then retrieving translation sources from storage objects and passing them to participants for indexing.
 * 
 */
public class InvokeParticipantService {
    // Параметры сбора значений
    private static final ICollectingParameters COLLECTING_PARAMS = CollectingParameters.builder()
        .collectChildObjects()
        .collectModel()
        .collectInterface()
        .collectSubResources()
        .collectComputedStrings()
        .collectEmptyValue()
        .setLanguages(Sets.newHashSet())
        .enableCache()
        .build();

    private static final int QUEUE_SIZE = 50;

    private BuilderParticipantRegistry participantRegistry = new BuilderParticipantRegistry();

    @Inject
    private IFeatureValueCollectingService collectingService;

    @Inject
    private IQualifiedNameFilePathConverter qualifiedNameFilePathConverter;

    @Inject
    private IBmModelManager modelManager;

    @Inject
    private IDtProjectManager dtProjectManager;

    private ExecutorService execService = createExecutorService();

    /**
     * Анализируйте очередь встроенных ресурсов, чтобы вызвать для них участников.
     * <br>
     * Встроенные ресурсы, которые есть в хранилище, будут обработаны.
     * 
     * @param storage хранилище встроенных ресурсов
     * @param monitor {@link IProgressMonitor} индикатор выполнения.
     * @return Возвращается true, если было обработано только действие очистки и хранилище
     * пустое, в противном случае - false.
     */
    public boolean process(IBuiltResourceStorage storage, IProgressMonitor monitor) {
        // The service can be created without the injector; the members are injected on first use
        // then.
        if (collectingService == null) {
            BuilderPlugin.getDefault().getInjector().injectMembers(this);
        }
        // The clean action is processed synchronously before any queued resource. When nothing
        // else is queued, the run ends here and returns true.
        if (checkAndMakeCleanAction(storage, monitor)) {
            return true;
        }
        // The progress total is the queue size plus one. For example, 3 queued resources give
        // storageSize 4; the loop submits 3 and breaks when ix reaches 3, and the task name shows
        // 0/4, 1/4, 2/4.
        int storageSize = storage.size() + 1;
        SubMonitor subMonitor = SubMonitor.convert(monitor, storageSize);
        long ix = 0;
        for (BuiltResource res : storage) {
            // The entry is removed before it is processed, so a resource whose processing fails is
            // not retried in a later run.
            storage.remove(res);
            // Проверяет индикатор выполнения при выборке
            SubMonitor localMonitor = subMonitor.split(1);
            subMonitor.setTaskName(Messages.InvokeParticipantService_NumberProcessedResourcesTaskName
                + String.format("%d/%d", ix++, storageSize)); //$NON-NLS-1$
            // Если при продолжении обработки, исполнитель сервиса был выключен,
            // создать нового в исправленном потоке.
            if (execService.isShutdown() || execService.isTerminated()) {
                execService = createExecutorService();
            }
            // When all threads are busy and QUEUE_SIZE tasks are waiting, CallerRunsPolicy runs
            // the task on this thread, which throttles submission.
            execService.submit(() -> {
                processBuiltResource(res, localMonitor);
            });
            // Прервите цикл, когда отправлены все ресурсы, бывшие в хранилище при старте.
            if (ix >= storageSize - 1) {
                break;
            }
        }
        // This waits for every submitted task, so the removals are committed only after processing
        // has finished.
        shutdownExecutorService(execService);
        storage.commit();
        return false;
    }

    /**
     * Готово к выключению.
     */
    public void shutdown() {
        execService.shutdown();
    }

    /**
     * Выключите executorService.
     * 
     * @param execService исполнитель услуг.
     */
    private void shutdownExecutorService(ExecutorService execService) {
        execService.shutdown();
        try {
            // The wait is effectively unbounded.
            execService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        } catch (InterruptedException e) {
            BuilderPlugin.logError(e);
            // The interrupt flag is restored so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Проверьте и сделайте действие CLEANED, если оно есть.
     * Если был установлен определенный встроенный ресурс с действием/типом ActionType.CLEANED,
     * он будет обработан.
     * Действие очистки будет удалено из хранилища для последующего использования.
     * 
     * @param storage хранилище с действием CLEANED
     * @param monitor индикатор выполнения
     * @return false, если хранилище все еще требует обработки
     */
    private boolean checkAndMakeCleanAction(IBuiltResourceStorage storage, IProgressMonitor monitor) {
        // check and make clean action
        Optional<BuiltResource> cleanRes = storage.getCleanAction();
        if (cleanRes.isPresent()) {
            internalProcessBuiltResource(cleanRes.get(), monitor);
            // The clean action is removed even if its path could not be resolved to a translation
            // source.
            storage.removeCleanAction();
            // Если запустился только процесс очистки, вернуть значение true
            // и обработка прервана.
            if (storage.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Создайте BlockingExecutorService для обработки встроенных ресурсов в многопоточном режиме.
     * 
     * @return Возврат ExecutorService
     */
    private ExecutorService createExecutorService() {
        // One processor is left for the caller, and the pool is clamped to 1..8 threads. For
        // example, 4 CPUs give 3 threads, 1 CPU gives 1, and 16 give 8.
        int cores = Math.max(1, Math.min(8, Runtime.getRuntime().availableProcessors() - 1));
        ThreadFactory threadFactory = new ThreadFactoryBuilder()
            .setNameFormat("participant-invoker-%d") //$NON-NLS-1$
            .setDaemon(true).build();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cores, cores,
            0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<Runnable>(QUEUE_SIZE, true),
            new ThreadPoolExecutor.CallerRunsPolicy());
        executor.setThreadFactory(threadFactory);
        return executor;
    }

    /**
     * Обработать встроенный ресурс.
     * 
     * @param res встроенный ресурс.
     * @param monitor индикатор выполнения.
     */
    private void internalProcessBuiltResource(BuiltResource res, IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            return;
        }
        // There are two work units, collecting and invoking. CLEANED uses only the second.
        SubMonitor internalMonitor = SubMonitor.convert(monitor, 2);
        TranslationSource translationSource =
            getTranslationSource(res.getPath()).orElse(null);
        if (translationSource == null) {
            return;
        }
        Collection<FeatureValue> featureValues;
        if (res.getType() == ActionType.CLEANED) {
            // A CLEANED resource has no content; participants receive an empty collection.
            featureValues = Collections.emptyList();
        } else {
            featureValues = collectFeatureValues(translationSource, internalMonitor.split(1));
        }
        invokeParticipants(translationSource, featureValues, res.getType(), internalMonitor.split(1));
    }

    /**
     * Оборачивает internalProcessBuiltResource(BuiltResource, IProgressMonitor).
     * Обработать регистрацию ошибок.
     * 
     * @param res встроенный ресурс.
     * @param monitor индикатор выполнения.
     */
    private void processBuiltResource(BuiltResource res, IProgressMonitor monitor) {
        try {
            internalProcessBuiltResource(res, monitor);
        } catch (OperationCanceledException e) {
            // ok
        } catch (Exception e) {
            String message =
                String.format("Invalid translation indexing for resource: %s (%s)", res.getPath(), res.getType()); //$NON-NLS-1$
            BuilderPlugin.log(new Status(IStatus.ERROR, BuilderPlugin.PLUGIN_ID, message, e));
        }
    }

    /**
     * Участники приглашения к сбору значений функций.
     * 
     * @param source источник перевода
     * @param content собранное содержимое ресурса перевода
     * @param type тип действия {@link ActionType}
     * @param monitor индикатор выполнения
     */
    private void invokeParticipants(TranslationSource source,
        Collection<FeatureValue> content,
        ActionType type,
        IProgressMonitor monitor)
    {
        ITranslationBuilderParticipant.IBuildContext context = new BuildContext(source, type, content);
        Collection<BuilderParticipantRegistry.ParticipantAttrs> attrs =
            participantRegistry.getParticipantAttrs().values();
        SubMonitor subMonitor = SubMonitor.convert(monitor, attrs.size());
        for (BuilderParticipantRegistry.ParticipantAttrs attr : attrs) {
            // Participants run one after another in registry order; an exception from one skips
            // the rest for this resource.
            attr.getParticipant().build(context, subMonitor.newChild(1));
        }
    }

    /**
     * Возвращает собранное содержимое ресурса перевода, используя указанные источники перевода и
     * настройки сбора значений функций.
     * 
     * @param source источник перевода
     * @param monitor индикатор выполнения
     * @return Коллекция значений возвращаемой функции. <code>Null</code> не может быть возвращен.
     */
    private Collection<FeatureValue> collectFeatureValues(TranslationSource source, IProgressMonitor monitor) {
        // A concurrent set tolerates the callback being invoked from more than one thread; equal
        // values are kept once.
        Collection<FeatureValue> featureValues = Sets.newConcurrentHashSet();
        try {
            collectingService.forEachCollected(source, COLLECTING_PARAMS, monitor,
                (obj, fv) -> featureValues.add(fv));
            return featureValues;
        } catch (CollectingException e) {
            BuilderPlugin.logError(e);
            return Collections.emptyList();
        } catch (IllegalArgumentException exc) {
            return Collections.emptyList();
        }
    }

    /**
     * Преобразует имя встроенного ресурса в источник перевода.
     * 
     * @param pathName имя встроенного ресурса
     * @return если производитель может проанализировать указанный путь, возвращаемые значения
     * TranslationSource. Возвращается пустое значение, если производитель не может адаптировать
     * указанный путь.
     */
    private Optional<TranslationSource> getTranslationSource(String pathName) {
        IPath path = new Path(pathName);
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        Object o = null;
        // One segment is a project path such as "/Demo"; more segments address a file. An empty
        // path leaves o null.
        if (path.segmentCount() == 1) {
            o = root.getProject(path.segment(0));
        } else if (path.segmentCount() > 1) {
            o = root.getFile(path);
        }
        TranslationSource source = TranslationUtils.getTranslationSource(o);
        // The fallback runs only for an existing workspace object; getProject and getFile always
        // return an IResource.
        if (source == null && o != null) {
            source = findMdoSource(path, (IResource)o);
        }
        if (source == null) {
            BuilderPlugin.logInfo("Following resource can't be adapted to translation source: " + o); //$NON-NLS-1$
        }
        return Optional.ofNullable(source);
    }

    /**
     * Ищет источник перевода в объекте .mdo, имя файла которого - часть имени ресурса до последнего "_".
     * 
     * @param path путь к ресурсу
     * @param resource ресурс
     * @return источник перевода или <code>null</code>, если он не найден
     */
    private TranslationSource findMdoSource(IPath path, IResource resource) {
        IProject project = resource.getProject();
        IDtProject dtProject = dtProjectManager.getDtProject(project);
        if (dtProject == null) {
            return null;
        }
        IBmModel model = modelManager.getModel(project);
        if (model == null) {
            return null;
        }
        // The top object is looked up inside a read-only model transaction.
        return modelManager.executeReadOnlyTask(project, (transaction) -> {
            String filename = path.lastSegment();
            // The last underscore decides the name: "A_B_C.x" becomes "A_B.mdo" in the same
            // folder. A name with no underscore, or with an underscore only at the start, yields
            // null.
            int idx = filename.lastIndexOf("_"); //$NON-NLS-1$
            if (idx > 0) {
                String newFile = String.format("%s.mdo", filename.substring(0, idx)); //$NON-NLS-1$
                QualifiedName fqn = qualifiedNameFilePathConverter.getFqn(path.removeLastSegments(1).append(newFile));
                if (fqn != null && !fqn.isEmpty()) {
                    return TranslationUtils.getTranslationSource(transaction.getTopObjectByFqn(fqn.toString()));
                }
            }
            return null;
        });
    }
}
