/*
 * Loads the packaged resources under Robolectric and walks every nested class of R except
 * styleable. For each static int field, it checks that the id resolves to a resource whose type
 * name equals that nested class's simple name. It counts the fields it checked and requires more
 * than 3000 of them, so a nearly empty R cannot pass with few checks.
 */
package com.teltario.ephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Every number in R names a resource of its own type in the packaged resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void everyFieldOfRResolvesToItsType() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable's fields are attribute indexes and int arrays rather than resource ids, so
            // they cannot be resolved this way.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field f : type.getDeclaredFields()) {
                // Skips any field that is not a static int, such as the int[] arrays.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
                    continue;
                }
                int id = f.getInt(null);
                // The field name is the failure message. For example, a field of R.drawable whose
                // id resolves to type "layout" fails and names that field.
                assertEquals(f.getName(), type.getSimpleName(), res.getResourceTypeName(id));
                checked++;
            }
        }
        // A low count would mean R lost most of its classes or fields, while the loop above still
        // passed.
        assertTrue(checked > 3000);
    }
}
