// Column mapping of a cloud entry class: each public instance field is a column, named in
// snake_case ("albumId" is album_id, "id" is _id); reads cursor rows into entry objects.
package com.teltario.ephoto.cloud;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Maps an entry class to table columns by reflection. The constructor collects the public instance
 * fields from the topmost superclass down and names each column after its field, and
 * cursorToObject copies a cursor row into those fields by column name. equalEntries and hashEntry,
 * which CloudEntry relies on, compare and hash the same set of fields. Two entries of one class
 * are therefore equal exactly when every column value is equal.
 */
public class EntrySchema {
    private final Field[] mFields;
    private final String[] mProjection;

    public EntrySchema(Class<?> clazz) {
        ArrayList<Class<?>> chain = new ArrayList<Class<?>>();
        // Walking up the class chain and inserting each class at the front puts base-class fields
        // first. A subclass's projection therefore begins with its parent's columns.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        ArrayList<Field> fields = new ArrayList<Field>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Only public non-static fields become columns, so private, protected and static
                // ones, constants included, are left out.
                if (Modifier.isPublic(mod) && !Modifier.isStatic(mod)) fields.add(f);
            }
        }
        // A field's position in mFields equals its column's position in mProjection, and
        // cursorToObject relies on that pairing.
        mFields = fields.toArray(new Field[fields.size()]);
        mProjection = new String[mFields.length];
        for (int i = 0; i < mFields.length; i++) {
            mProjection[i] = columnName(mFields[i].getName());
        }
    }

    /**
     * Turns camelCase into snake_case by putting an underscore before each capital and lowering
     * it: "dateTaken" gives "date_taken" and "cachePathname" gives "cache_pathname". A name
     * starting with a capital would gain a leading underscore.
     */
    static String columnName(String field) {
        if ("id".equals(field)) return "_id";
        StringBuilder sb = new StringBuilder();
        for (char ch : field.toCharArray()) {
            if (Character.isUpperCase(ch)) {
                sb.append('_').append(Character.toLowerCase(ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public String[] getProjection() {
        // This returns the internal array itself, so a caller that writes into it changes the
        // schema's column names.
        return mProjection;
    }

    /** Index of a column in getProjection(), or -1. */
    public int getColumnIndex(String column) {
        // A linear search by exact name: "_id" finds the id field's slot, while "id" finds
        // nothing.
        for (int i = 0; i < mProjection.length; i++) {
            if (mProjection[i].equals(column)) return i;
        }
        return -1;
    }

    /** Fills object from the cursor's columns of the same names; columns it lacks are skipped. */
    public <T> T cursorToObject(Cursor cursor, T object) {
        try {
            for (int i = 0; i < mFields.length; i++) {
                // Columns are found by name on every call, so the cursor may hold them in any
                // order or hold only some of them.
                int column = cursor.getColumnIndex(mProjection[i]);
                if (column < 0) continue;
                Field f = mFields[i];
                Class<?> type = f.getType();
                // SQL NULL becomes null for strings, 0 for numeric fields and false for booleans.
                boolean isNull = cursor.isNull(column);
                if (type == String.class) {
                    f.set(object, isNull ? null : cursor.getString(column));
                } else if (type == long.class) {
                    f.setLong(object, isNull ? 0 : cursor.getLong(column));
                } else if (type == int.class) {
                    f.setInt(object, isNull ? 0 : cursor.getInt(column));
                } else if (type == double.class) {
                    f.setDouble(object, isNull ? 0 : cursor.getDouble(column));
                } else if (type == float.class) {
                    f.setFloat(object, isNull ? 0 : cursor.getFloat(column));
                } else if (type == boolean.class) {
                    // A boolean is stored as an integer, and any nonzero value reads as true.
                    f.setBoolean(object, !isNull && cursor.getInt(column) != 0);
                } else if (type == short.class) {
                    // Fields of any other type, such as byte, char, arrays or boxed numbers, are
                    // left untouched.
                    f.setShort(object, isNull ? 0 : cursor.getShort(column));
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure surfaces as an unchecked IllegalStateException rather than a
            // declared exception.
            throw new IllegalStateException(e);
        }
        return object;
    }

    /** True when both objects are of one class and every column field is equal. */
    static boolean equalEntries(Object a, Object b) {
        if (a == b) return true;
        // The runtime classes must be identical, so an entry never equals an instance of its
        // subclass, even when the shared columns match.
        if (a == null || b == null || a.getClass() != b.getClass()) return false;
        try {
            for (Class<?> c = a.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isPublic(mod) || Modifier.isStatic(mod)) continue;
                    Object va = f.get(a);
                    Object vb = f.get(b);
                    // Field.get boxes primitives, so values compare by the boxed equals: two
                    // double NaN values count as equal, while 0.0 and -0.0 do not.
                    if (va == null ? vb != null : !va.equals(vb)) return false;
                }
            }
        } catch (IllegalAccessException e) {
            // A field that cannot be read makes the entries unequal instead of throwing.
            return false;
        }
        return true;
    }

    /**
     * Hashes the same fields that equalEntries compares, so equal entries get equal hashes. The
     * order here is subclass fields first, the reverse of the constructor's projection, which does
     * not matter for hashing.
     */
    static int hashEntry(Object a) {
        ArrayList<Object> values = new ArrayList<Object>();
        try {
            for (Class<?> c = a.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isPublic(mod) && !Modifier.isStatic(mod)) values.add(f.get(a));
                }
            }
        } catch (IllegalAccessException e) {
            // Returning 0 on an access failure keeps hashCode from throwing; every entry that
            // fails this way then shares hash 0.
            return 0;
        }
        return Arrays.hashCode(values.toArray());
    }
}
