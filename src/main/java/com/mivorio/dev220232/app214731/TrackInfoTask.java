/*
 * Declares the one call a screen needs to stop a running track info lookup.
 */
package com.mivorio.dev220232.app214731;

/**
 * A running track info lookup that a screen keeps so it can cancel it. AsyncTask's
 * cancel(boolean) implements it.
 */
public interface TrackInfoTask {

    boolean cancel(boolean mayInterruptIfRunning);

}
