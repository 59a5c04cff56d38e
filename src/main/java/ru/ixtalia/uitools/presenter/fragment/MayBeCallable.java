/*
 * Lets a presenter ask whether its target fragment can take callbacks right now.
 */
package ru.ixtalia.uitools.presenter.fragment;

public interface MayBeCallable {
    boolean isCallable();
}
