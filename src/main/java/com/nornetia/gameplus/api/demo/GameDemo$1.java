/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.nornetia.gameplus.api.demo;

class GameDemo$1 {}
