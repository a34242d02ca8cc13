package com.e1c.langtool.internal.builder;

import com.e1c.langtool.builder.ITranslationBuilderParticipant;
import com.e1c.langtool.internal.builder.plugin.BuilderPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Хранилище обработчиков сборки ресурсов локализации.
 */
public class BuilderParticipantRegistry {

	/** Identifier of the extension point */
	public static final String EXTENSION_POINT_ID = "com.e1c.langtool.builder.participant"; //$NON-NLS-1$

	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	
	/**
	 * volatile lets the double-checked load in getParticipantAttrs publish a fully built map. The
	 * map is loaded once and never refreshed.
	 */
	private volatile Map<String, ParticipantAttrs> participantAttrs;

	public Map<String, ParticipantAttrs> getParticipantAttrs() {
		// The second check inside the lock skips a reload when another thread finished loading
		// while this one waited.
		if (participantAttrs == null) {
			synchronized (this) {
				if (participantAttrs == null) {
					participantAttrs = loadAttrs();
				}
			}			
		}
		return participantAttrs;
	}

	/**
	 * Возвращает текущий обработчик сборки или null, если такого нет.
	 * 
	 * @param id идентификатор обработчика сборки
	 * @return текущий обработчик сборки или null, если такого нет.
	 */
	public ITranslationBuilderParticipant getParticipantById(String id) {
		ParticipantAttrs attr = getParticipantAttrs().get(id);
		// An unknown id yields null rather than an exception.
		return attr == null ? null : attr.getParticipant();
	}

	/**
	 * Возвращает список всех зарегистрированных обработчиков сборки.
	 * 
	 * @return список всех зарегистрированных обработчиков сборки.
	 */
	public List<ITranslationBuilderParticipant> getAllParticipants() {
		// Called only to force the lazy load before the field is read directly below.
		getParticipantAttrs();
		List<ITranslationBuilderParticipant> participants = new ArrayList<>();
		participantAttrs.values().forEach(attr -> participants.add(attr.participant));
		return participants;
	}
	
	private Map<String, ParticipantAttrs> loadAttrs() {
		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_POINT_ID);
		Map<String, ParticipantAttrs> attrs = new HashMap<>();
		for (IConfigurationElement configurationElement : configurationElements) {
			try {
				ParticipantAttrs attr = loadParticipantAttrs(configurationElement);
				// A later element with the same id replaces the earlier one. A missing id
				// attribute becomes a null key, which HashMap accepts.
				attrs.put(attr.getId(), attr);
			} catch (CoreException e) {
				BuilderPlugin.logError(e);
			}
		}
		return attrs;
	}
	
	private ParticipantAttrs loadParticipantAttrs(IConfigurationElement configurationElement) throws CoreException {
		String id = configurationElement.getAttribute(ATTR_ID);
		String name = configurationElement.getAttribute(ATTR_NAME);
		// The participant is created once here and the same instance serves every later build.
		ITranslationBuilderParticipant participant = (ITranslationBuilderParticipant) configurationElement
				.createExecutableExtension(ATTR_CLASS);
		return new ParticipantAttrs(id, name, participant);
	}
	
	/**
	 * Детальные атрибуты обработчика сборки ресурса локализации.
	 */
	public static final class ParticipantAttrs {

		private final String id;
		private final String name;
		private final ITranslationBuilderParticipant participant;

		public ParticipantAttrs(String id, String name,
				ITranslationBuilderParticipant participant) {
			this.id = id;
			this.name = name;
			this.participant = participant;
		}

		/**
		 * Возвращает идентификатор обработчика сборки.
		 * 
		 * @return идентификатор обработчика сборки.
		 */
		public String getId() {
			return id;
		}

		/**
		 * Возвращает видимое название обработчика сборки.
		 * 
		 * @return видимое название обработчика сборки.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Возвращает текущий обработчик сборки.
		 * 
		 * @return текущий обработчик сборки.
		 */
		public ITranslationBuilderParticipant getParticipant() {
			return participant;
		}	
	}
}
