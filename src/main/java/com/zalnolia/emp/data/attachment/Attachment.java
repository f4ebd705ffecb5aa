/*
 * Declares an empty interface with no methods.
 */
package com.zalnolia.emp.data.attachment;

public interface Attachment {
}
