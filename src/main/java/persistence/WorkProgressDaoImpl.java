/*
 * Saves, replaces and deletes per-work progress rows in a Room-managed WorkProgress table. The
 * constructor builds three reusable statements: an INSERT OR REPLACE adapter that serializes the
 * progress Data to a blob, a delete keyed by work spec id, and a delete of every row. Each public
 * method first checks that it is not inside a suspending transaction. It then runs its statement
 * in its own transaction and commits only on success.
 */
package persistence;

import androidx.room.RoomDatabase;
import androidx.work.Data;
import androidx.work.impl.model.WorkProgress;
import androidx.work.impl.model.WorkProgressDao;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

public final class WorkProgressDaoImpl implements WorkProgressDao {

    private final RoomDatabase database;

    private final EntityInsertionAdapter<WorkProgress> insertionAdapter;

    private final SharedSQLiteStatement deleteStatement;

    private final SharedSQLiteStatement deleteAllStatement;

    public WorkProgressDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<WorkProgress>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `WorkProgress` (`work_spec_id`,`progress`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WorkProgress value) {
                if (value.mWorkSpecId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.mWorkSpecId);
                }

                // Progress is stored as the byte form of the Data object; a null result is bound
                // as SQL NULL in the progress column.
                final byte[] nullableArray = Data.toByteArrayInternal(value.mProgress);
                if (nullableArray == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, nullableArray);
                }
            }
        };
        // Shared statements are compiled once and handed out by acquire. Each one must be given
        // back with release after use.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE from WorkProgress where work_spec_id=?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM WorkProgress";
            }
        };
    }

    @Override
    public void insert(WorkProgress progress) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(progress);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(String workSpecId) {
        database.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction begins. A null id binds NULL,
        // which work_spec_id=? never matches, so nothing is deleted.
        final SupportSQLiteStatement stmt = deleteStatement.acquire();
        if (workSpecId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, workSpecId);
        }
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Release sits in finally after endTransaction, so the shared statement is returned
            // even when the delete throws.
            deleteStatement.release(stmt);
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // This statement has no parameters, so it goes straight from acquire into the transaction.
        final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }
}
