package com.e1c.langtool.builder;

import com._1c.g5.wiring.IManagedService;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Представляет очередь обработки ресурсов для вызовов
 * их {@link ITranslationBuilderParticipant обработчиков}.
 * <p>
 * Ресурсы для обработки добавляются сборщиком {@link TranslationBuilder}.
 */
public interface IBuiltResourceQueue extends IManagedService {

	/**
	 * Добавляет в очередь обработки ресурс для соответствующего проекта.
	 * @param project проект обработки
	 * @param resource ресурс на обработку
	 */
	public void add(IProject project, BuiltResource resource);
	
	/**
	 * Асинхронно (не блокирующий вызывающий поток) вызывает
	 * {@link ITranslationBuilderParticipant обработчиков сборки} для указанного проекта.
	 * @param project проект для обработки
	 * @param postJobHandler выполнится после фактического вызова обработчиков
	 * @return фоновая работа выполнения обработчиков
	 */
	public Job asyncInvokeParticipants(IProject project, Runnable postJobHandler);
	
	/**
	 * Синхронно (блокирующий текущий поток) вызывает
	 * {@link ITranslationBuilderParticipant обработчиков сборки} для указанного проекта.
	 * @param project проект для обработки
	 * @param monitor монитор прогресса
	 */
	public void syncInvokeParticipants(IProject project, IProgressMonitor monitor);
	
	/**
	 * Возвращает список текущих проектов с ресурсами локализации.
	 * @return список текущих проектов с ресурсами локализации.
	 */
	public Collection<IProject> getBuiltProjects();

	/**
	 * Регистрирует прослушиватель изменений добавления значений в очередь.
	 * @param listener прослушиватель, добавляемый в список текущих прослушивателей
	 */
	public void addQueuePostChangeListener(IQueueChangeListener listener);

	/**
	 * Снимает прослушиватель изменений добавления значений в очередь.
	 * @param listener прослушиватель, удаляемый из списка
	 */
	public void removeQueuePostChangeListener(IQueueChangeListener listener);
	
	/**
	 * Отключает очередь и ее прослушиватели от оповещений об изменениях.
	 */
	public void mute();
	
	/**
	 * Снимает отключение очереди и ее прослушиватели от оповещений об изменениях.
	 */
	public void unmute();
	
	/**
	 * Снимает отключение очереди от оповещений об изменениях и оповещает
	 * прослушивателей об указанном событии.
	 * @param event событие изменения очереди
	 */
	public void unmute(QueueChangeEvent event);
	
	/**
	 * Возвращает отключено ли состояние очереди от оповещений.
	 * @return отключено ли состояние очереди от оповещений.
	 */
	public boolean isMute();
	
	/**
	 * Позволяет оповещать об изменениях добавления значений в очередь.
	 * <p>
	 * Соответствующие прослушиватели вызываются асинхронно, не блокируя
	 * при этом вызывающий поток.
	 */
	public static interface IQueueChangeListener {
		
		/**
		 * Аналогичен {@link IResourceChangeListener#resourceChanged(IResourceChangeEvent)}.
		 * @param event запротоколированного события
		 */
		public void changed(QueueChangeEvent event);
		
	}

}
