/*
 * Checks the resource ids aapt generated against the compiled R class. The generated R.java path
 * comes from the aapt.r.java system property. Every int field found in that file, except those
 * under styleable, must equal the field of the same name in the matching nested R class, and at
 * least one field must be checked.
 */
package com.selnovel.directbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** Every resource aapt packs must carry the id of the committed R.java (aapt writes its R.java to target/aapt/gen). */
public class RConsistencyTest {

    @Test
    public void aaptIdsAreTheCommittedIds() throws Exception {
        Path generated = Paths.get(System.getProperty("aapt.r.java"));
        // Group 1 matches a nested class header and sets the current type; groups 2 and 3 match a
        // field name and its hex id, which is then compared with R$type.name.
        Matcher m = Pattern.compile("class (\\w+)|int (\\w+)=(0x[0-9a-f]+);").matcher(Files.readString(generated));
        String type = null;
        int checked = 0;
        while (m.find()) {
            if (m.group(1) != null) {
                type = m.group(1);
            } else if (!"styleable".equals(type)) {
                Class<?> c = Class.forName(R.class.getName() + "$" + type);
                assertEquals(type + "." + m.group(2), Integer.decode(m.group(3)).intValue(), c.getField(m.group(2)).getInt(null));
                checked++;
            }
        }
        // Fails the test when the pattern matched no fields, which would otherwise pass without
        // checking anything.
        assertTrue(checked > 0);
    }
}
