package com.nornetia.gameplus.network.http;

/**
 * An immutable object is an object that can't mutate, once constructed. For example,
 * a {@link String} is immutable.
 */
public @interface Immutable {
}
