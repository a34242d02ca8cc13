package com.e1c.langtool.builder;

/**
 * Событие изменения {@link IBuiltResourceQueue очереди обработки}.
 */
public final class QueueChangeEvent {
	
	private final String path;
	private final ActionType actionType;
	private final String projectName;
	
	/**
	 * @param path полный путь ресурса в рабочей области
	 * @param actionType действие над ресурсом
	 * @param projectName имя проекта ресурса
	 */
	public QueueChangeEvent(String path, ActionType actionType, String projectName) {
		this.path = path;
		this.actionType = actionType;
		this.projectName = projectName;
	}
	
	/**
	 * Возвращает полный путь ресурса в рабочей области.
	 * @return полный путь ресурса в рабочей области
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Возвращает действие над ресурсом.
	 * @return действие над ресурсом
	 */
	public ActionType getActionType() {
		return actionType;
	}
	
	/**
	 * Возвращает имя проекта ресурса.
	 * @return имя проекта ресурса
	 */
	public String getProjectName() {
		return projectName;
	}
	
}
