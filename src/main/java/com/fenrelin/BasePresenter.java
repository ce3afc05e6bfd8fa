package com.fenrelin;

/**
 * Base interface that any class that wants to act as a presenter in the MVP pattern should
 * implement.
 */
public interface BasePresenter {

    /**
     * The about screen calls this on every resume, so it may run many times.
     */
    void start();
}
