package ru.ixtalia.uitools.presenter;

/**
 * Each set bit marks a view property to refresh. The bit meanings come from the flags each action
 * returns.
 */
public interface PresenterCallback {

    /**
     * @param changesFlags Флаги взведенности битов (обнавленных свойств)
     */
    void updateView(long changesFlags);

}
