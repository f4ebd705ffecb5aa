/*
 * Runnable that holds a map marker's coordinates as text and, when run, parses them and adds the
 * marker with its title and snippet to the DivMap behind the metatable.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.DivMap;
import com.zalnolia.emp.lua.LuaMetatable;

public class AddAnnotationTask implements Runnable {

    final LuaMetatable metatable;
    final String latitude;
    final String longitude;
    final String title;
    final String snippet;

    public AddAnnotationTask(LuaMetatable metatable, String latitude, String longitude, String title, String snippet) {
        this.metatable = metatable;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        this.snippet = snippet;
    }

    @Override
    public void run() {
        // Double.parseDouble throws on null or non-numeric text, so a bad coordinate ends run
        // before the map is touched.
        double lat = Double.parseDouble(latitude);
        double lon = Double.parseDouble(longitude);
        ((DivMap) LuaMetatable.viewOf(metatable)).addAnnotation(lat, lon, title,
                snippet);
    }
}
