/*
 * Stores and reads key/long pairs in a Room-managed Preference table. Writes go through an
 * insertion adapter built once in the constructor. It binds each field, or NULL, and runs an
 * INSERT OR REPLACE, so writing an existing key overwrites its value. Reads bind the key to a
 * one-parameter query, run it through DBUtil and take the first row's value.
 */
package persistence;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.Preference;
import androidx.work.impl.model.PreferenceDao;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;

public final class PreferenceDaoImpl implements PreferenceDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<Preference> insertionAdapter;

    public PreferenceDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Preference>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Preference value) {
                // Each nullable field is bound to SQL NULL explicitly rather than left unbound.
                if (value.mKey == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.mKey);
                }

                if (value.mValue == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, value.mValue);
                }
            }
        };
    }

    @Override
    public void insertPreference(Preference preference) {
        // The insert is committed only if setTransactionSuccessful is reached. An exception skips
        // that call, and endTransaction then closes the transaction without committing.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(preference);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Long getLongValue(String key) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
                "SELECT long_value FROM Preference where `key`=?", 1);
        if (key == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, key);
        }
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Stays null both when no row matches the key and when the stored long_value is NULL,
            // so callers can't tell these cases apart.
            Long result = null;
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    result = cursor.getLong(0);
                }
            }
            return result;
        } finally {
            // The cursor is closed and the pooled query released even when reading throws.
            cursor.close();
            statement.release();
        }
    }
}
