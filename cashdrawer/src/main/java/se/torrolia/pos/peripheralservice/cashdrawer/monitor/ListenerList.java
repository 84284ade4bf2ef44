/*
 * Keeps a named, thread-safe list of listeners that the monitor and the tick generator iterate and
 * prune; the name only tags trace log lines.
 */
package se.torrolia.pos.peripheralservice.cashdrawer.monitor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListenerList<T> {
    private static final Logger log = LoggerFactory.getLogger(ListenerList.class);
    private final String listName;
    /**
     * A CopyOnWriteArrayList stream iterates a snapshot, so adding, clearing or removing during a
     * notification pass neither throws nor affects that pass.
     */
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public ListenerList(String listName) {
        this.listName = listName;
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    public Stream<T> stream() {
        return listeners.stream();
    }

    /**
     * Adds a new listener
     *
     * @param listener new listener
     */
    public void addListener(T listener) {
        log.trace("[CashDrawer: {}] Add listener", listName);
        // Duplicates are kept, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    /**
     * Removes all listeners
     */
    public void clear() {
        log.trace("[CashDrawer: {}] Clear listeners", listName);
        listeners.clear();
    }

    public void removeListeners(Collection<T> subList) {
        if (subList.isEmpty()) return;
        log.trace("[CashDrawer: {}] Remove listeners", listName);
        // removeAll drops every equal entry, including duplicates.
        listeners.removeAll(subList);
    }
}
