/*
 * Declares one method, describe, which returns a text description of the object.
 */
package com.zalnolia.emp;

public interface Describable {
    public String describe();
}
