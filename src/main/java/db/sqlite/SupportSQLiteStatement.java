/*
 * A compiled, bindable statement that runs either as an update/delete or as an insert.
 */
package db.sqlite;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {

  public int executeUpdateDelete();

  public long executeInsert();
}
