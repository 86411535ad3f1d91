/*
 * Closeable database contract: compile statements, run transactions, execute SQL with or without
 * bound arguments, and query into Android Cursors, either from plain text or from a
 * SupportSQLiteQuery that binds its own arguments.
 */
package db.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SupportSQLiteDatabase extends Closeable {

  public SupportSQLiteStatement compileStatement(String sql);

  public void beginTransaction();

  public void endTransaction();

  public void setTransactionSuccessful();

  public void execSQL(String sql);

  public void execSQL(String sql, Object[] bindArgs);

  public boolean isOpen();

  public boolean isWriteAheadLoggingEnabled();

  public String getPath();


  public Cursor query(String query);

  public Cursor query(SupportSQLiteQuery query);

  public Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal);

  public List<Pair<String, String>> getAttachedDbs();
}
