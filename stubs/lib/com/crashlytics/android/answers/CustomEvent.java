package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers custom event, named by its constructor.
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String eventName) {
        put("eventName", eventName);
    }
}
