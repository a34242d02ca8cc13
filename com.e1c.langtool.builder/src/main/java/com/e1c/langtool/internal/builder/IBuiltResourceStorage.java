package com.e1c.langtool.internal.builder;

import com.e1c.langtool.builder.BuiltResource;

import java.util.Collection;
import java.util.Optional;

/**
 * Интерфейс хранения встроенных ресурсов.
 * 
 */
public interface IBuiltResourceStorage extends Collection<BuiltResource> {
    /**
     * Активируйте хранилище перед началом использования методов чтения/записи.
     */
    public void activate();

    /**
     * Деактивируйте хранилище.
     */
    public void deactivate();

    /**
     * Проверяет, активировано ли хранилище.
     * 
     * @return <code>true</code> если хранилище активировано;
     * <br><code>false</code> если хранилище не активировано
     */
    public boolean isActivated();

    /**
     * Фиксирует транзакцию в базе данных хранилища.
     */
    public void commit();

    /**
     * Получает встроенный ресурс очистки действий в виде опции.
     * 
     * @return Возвращается действие очистки только в том случае, если до сих пор
     * встроенный ресурс очистки действий был установлен
     */
    public Optional<BuiltResource> getCleanAction();

    /**
     * Устанавливает действие дефолтной очистки.
     * <br> Само действие/тип будет равен ActionType.CLEANED
     */
    public void setDefaultCleanAction();

    /**
     * Задает действие очистки.
     * 
     * @param resource встроенный ресурс с типом действия, отличным от ActionType.CLEANED;
     * <br>Установка действий встроенных ресурсов со скрытым типом ActionType.CLEANED невозможна.
     */
    public void setCleanAction(BuiltResource resource);

    /**
     * Удаляет действие очистки.
     */
    public void removeCleanAction();
}
