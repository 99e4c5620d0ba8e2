/*
 * Wraps one sequence entry, such as a float time or a direction, read through getValue.
 */
package com.miriro.chronos.components;

public class MoveSequenceElement<T> {

    T value;

    MoveSequenceElement() {}

    MoveSequenceElement(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
