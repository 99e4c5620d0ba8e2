/*
 * Abstract class with no members, so subclasses inherit no behavior from it.
 */
package com.miriro.chronos.utils.listeners;

public abstract class ConsentEventListener {
}
