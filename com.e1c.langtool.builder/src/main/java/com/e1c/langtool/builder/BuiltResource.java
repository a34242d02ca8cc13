package com.e1c.langtool.builder;

import java.util.Objects;

/**
 * Ресурс, собранный сборщиком для обработки: путь ресурса и действие над ним.
 */
public final class BuiltResource {
	
	private final String path;
	private final ActionType type;
	
	/**
	 * @param path полный путь ресурса в рабочей области
	 * @param type действие над ресурсом
	 */
	public BuiltResource(String path, ActionType type) {
		this.path = path;
		this.type = type;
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
	public ActionType getType() {
		return type;
	}
	
	/**
	 * Хэш не зависит от запуска JVM: MapDB хранит его в файле вместе с ресурсом.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(path, type.name());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BuiltResource)) {
			return false;
		}
		BuiltResource other = (BuiltResource) obj;
		return type == other.type && Objects.equals(path, other.path);
	}
	
}
