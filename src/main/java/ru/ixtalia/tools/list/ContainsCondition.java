package ru.ixtalia.tools.list;

/**
 * Условие поиска в списке
 */
public interface ContainsCondition<T>{

    /**
     * Returns true when the element matches. ListHelper.contains stops at the first match.
     */
    boolean where(T t);

}
