// Stand-in for the old CleverTap analytics SDK class com.clevertap.android.sdk.CleverTapAPI
// (the `event.push` / `profile.push` shape). The analytics service is not rebuilt: this only records
// what the app sends it (the events in order, and the merged user profile).
package com.clevertap.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {

    private static CleverTapAPI instance;

    /** One event: its name and a copy of its properties (null when sent without any). */
    public static class Event {
        public final String name;
        public final Map<String, Object> props;

        Event(String name, Map<String, Object> props) {
            this.name = name;
            this.props = props;
        }
    }

    public class EventHandler {
        public void push(String eventName, Map<String, Object> props) {
            synchronized (events) {
                events.add(new Event(eventName, props == null ? null : new HashMap<String, Object>(props)));
            }
        }
    }

    public class ProfileHandler {
        public void push(Map<String, Object> profileUpdate) {
            synchronized (profileMap) {
                profileMap.putAll(profileUpdate);
            }
        }
    }

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();
    private final List<Event> events = new ArrayList<Event>();
    private final Map<String, Object> profileMap = new HashMap<String, Object>();

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<Event>(events);
        }
    }

    public Map<String, Object> getProfile() {
        synchronized (profileMap) {
            return new HashMap<String, Object>(profileMap);
        }
    }
}
