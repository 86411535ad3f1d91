package db.sqlite;

/*  it can be used as a query for the SupportSQLiteDatabase.query() method. */
public interface SupportSQLiteQuery {

  public String getSql();

  /**
   * Implementations bind their own arguments onto the given compiled program.
   */
  public void bindTo(SupportSQLiteProgram statement);
}
