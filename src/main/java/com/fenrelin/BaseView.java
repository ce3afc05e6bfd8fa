package com.fenrelin;

/**
 * Base interface that any class that wants to act as a View in the MVP pattern should implement.
 * Generally this interface will be extended by a more specific interface that then usually
 * will be implemented by an Activity or Fragment.
 *
 */
public interface BaseView<T> {

    /**
     * The about presenter calls this from its constructor, so the view has it before start().
     */
    void setPresenter(T presenter);
}
