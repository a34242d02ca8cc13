package com.e1c.langtool.builder;

import org.eclipse.core.resources.IResourceDelta;

/**
 * Действие, совершаемое над ресурсом локализации: добавление, удаление, очистка и т.д.
 */
public enum ActionType {
	
	/** Добавление ресурса */
	ADDED,
	
	/** Изменение ресурса */
	CHANGED,
	
	/** Удаление ресурса */
	REMOVED,
	
	/** Очистка состояния всех ресурсов */
	CLEANED;
	
	/**
	 * Преобразует числовой идентификатор типа действия в соответствующее значение перечисления
	 * @param code числовой идентификатор, одна из констант класса IResourceDelta
	 * @return соответствующее коду действие
	 * @throws IllegalArgumentException если код не поддерживается
	 */
	public static ActionType valueOf(int code) {
		// Only the ADDED, REMOVED and CHANGED delta kinds map to a value. Any other code throws,
		// so CLEANED never comes from here.
		switch (code) {
		case IResourceDelta.ADDED:
			return ADDED;
		case IResourceDelta.REMOVED:
			return REMOVED;
		case IResourceDelta.CHANGED:
			return CHANGED;
		default:
			throw new IllegalArgumentException("The code " + code + " is not supported."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
