/*
 * Typed positional binding shared by compiled statements, limited to null, long, double, String
 * and byte[].
 */
package db.sqlite;

import java.io.Closeable;

public interface SupportSQLiteProgram extends Closeable {

  public void bindNull(int index);

  public void bindLong(int index, long value);

  public void bindDouble(int index, double value);

  public void bindString(int index, String value);

  public void bindBlob(int index, byte[] value);
}
