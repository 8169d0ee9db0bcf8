/*
 * Stand-in for LitePal's model base class (not served by the package registries here): save()
 * inserts a new row, or updates the row the model was loaded from or saved to before.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    private transient long baseObjId;

    public boolean save() {
        try {
            String table = LitePal.table(getClass());
            ContentValues values = LitePal.values(this);
            if (baseObjId > 0 && LitePal.database().update(table, values, "id = ?",
                    new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long id = LitePal.database().insert(table, null, values);
            if (id == -1) return false;
            assignId(id);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Keeps the row id, also in the model's own "id" field when it has one. */
    public void assignId(long id) {
        baseObjId = id;
        for (Class<?> c = getClass(); c != LitePalSupport.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("id");
                f.setAccessible(true);
                if (f.getType() == long.class) f.setLong(this, id);
                else if (f.getType() == int.class) f.setInt(this, (int) id);
                return;
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
    }
}
