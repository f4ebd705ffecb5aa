/*
 * Property that also reports whether it uses fast click.
 */
package com.zalnolia.emp.gui.atom.property;

import com.zalnolia.emp.gui.Property;

public interface PropertyDelay extends Property {

    boolean isFastClick();
}
