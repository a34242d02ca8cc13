package com.e1c.langtool.builder;

import com.e1c.langtool.TranslationSource;
import com.e1c.langtool.collector.FeatureValue;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Обработчик сборки, получающий собранные файлы локализации.
 */
public interface ITranslationBuilderParticipant {

	/**
	 * Обрабатывает собранный файл локализации.
	 * 
	 * @param context контекст сборки
	 * @param monitor монитор прогресса
	 */
	public void build(IBuildContext context, IProgressMonitor monitor);
	
	/**
	 * Дополнительный контекст на событие сборки.
	 */
	public static interface IBuildContext {
		
		/**
		 * Возвращает файл локализации, в результате сборки которого было
		 * вызвано текущее событие.
		 * @return файл локализации, в результате сборки которого было
		 *         вызвано текущее событие
		 */
		public TranslationSource getSource();
		
		/**
		 * Возвращает действие, которое произошло с файлом локализации,
		 * послужившим причиной вызова текущего события.
		 * @return действие, которое произошло с файлом локализации,
	   	 * послужившим причиной вызова текущего события
		 */
		public ActionType getActionType();
		
		/**
		 * Возвращает текущее состояние сообщений на локализацию.
		 * @return текущее состояние сообщений на локализацию
		 */
		public Collection<FeatureValue> getContent();
		
	}

}
