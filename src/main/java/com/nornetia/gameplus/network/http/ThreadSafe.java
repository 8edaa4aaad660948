package com.nornetia.gameplus.network.http;

/**
 * An object is thread-safe if it can be accessed from multiple threads without
 * compromising its invariants or state.
 * <p/>
 * Immutable objects are thread-safe by default.
 */
public @interface ThreadSafe {
}
