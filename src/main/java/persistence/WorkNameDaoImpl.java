/*
 * Records names against work spec ids in a Room-managed WorkName table and lists the names for one
 * id. Inserts go through an adapter set up in the constructor. Its INSERT OR IGNORE keeps an
 * existing conflicting row unchanged and silently drops the new one. Lookups bind the id, query
 * through DBUtil and copy the name column of every returned row into a list.
 */
package persistence;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkName;
import androidx.work.impl.model.WorkNameDao;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public final class WorkNameDaoImpl implements WorkNameDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<WorkName> insertionAdapter;

    public WorkNameDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<WorkName>(database) {
            @Override
            public String createQuery() {
                // With OR IGNORE, a duplicate insert is a no-op rather than an error or an
                // overwrite, unlike the REPLACE used for preferences.
                return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WorkName value) {
                if (value.mName == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.mName);
                }

                if (value.mWorkSpecId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.mWorkSpecId);
                }
            }
        };
    }

    @Override
    public void insert(WorkName workName) {
        // The insert commits only if the adapter returns normally; endTransaction in finally
        // closes the transaction either way.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(workName);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<String> getNamesForWorkSpecId(String workSpecId) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(
                "SELECT name FROM workname WHERE work_spec_id=?", 1);
        if (workSpecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, workSpecId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // The list is presized to the row count. An id with no names yields an empty list,
            // never null.
            final List<String> result = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            return result;
        } finally {
            // Both the cursor and the pooled query are released on every path, including a read
            // that throws.
            cursor.close();
            statement.release();
        }
    }
}
