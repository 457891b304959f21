package com.quavitor.player.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-wide registry of services, keyed by their class. App puts them in onCreate; everything else
 * finds them with lookup(Class).
 */
public class Lookup {
    private static final Lookup INSTANCE = new Lookup();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static Lookup getInstance() {
        return INSTANCE;
    }

    public void put(Object service) {
        services.put(service.getClass(), service);
    }

    public <T> T lookup(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }
}
