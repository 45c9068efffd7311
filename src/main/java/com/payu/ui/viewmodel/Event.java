package com.payu.ui.viewmodel;

/**
 * A LiveData value meant to be acted on once: the first getContentIfNotHandled returns it, later
 * calls (e.g. after a view is recreated and observes again) return null.
 */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) { this.content = content; }

    public T getContentIfNotHandled() {
        if (hasBeenHandled) return null;
        hasBeenHandled = true;
        return content;
    }

    public T peekContent() { return content; }
}
