/*
 * Holds immutable SQL text plus optional positional arguments. bindTo() walks the array and binds
 * each value to a SupportSQLiteProgram according to its runtime type.
 */
package db.sqlite;

/* SimpleSQLiteQuery is a simple implementation of SupportSQLiteQuery */
public final class SimpleSQLiteQuery implements SupportSQLiteQuery {

  private final String sql;

  private final Object[] bindArgs;

  /**
   * With no argument array, bindTo() binds nothing.
   */
  public SimpleSQLiteQuery(String sql) {
    this(sql, null);
  }

  public SimpleSQLiteQuery(String sql, Object[] bindArgs) {
    this.sql = sql;
    this.bindArgs = bindArgs;
  }

  @Override
  public String getSql() {
    return sql;
  }

  @Override
  public void bindTo(SupportSQLiteProgram statement) {
    bindArguments(statement, bindArgs);
  }

  /**
   * Float widens to double. Integer, Short and Byte widen to long. Boolean becomes 1 or 0, so true
   * binds as long 1.
   */
  private static void bindArgument(SupportSQLiteProgram program, int index, Object arg) {
    if (arg == null) {
      program.bindNull(index);
    } else if (arg instanceof byte[]) {
      program.bindBlob(index, (byte[]) arg);
    } else if (arg instanceof Float) {
      program.bindDouble(index, (float) arg);
    } else if (arg instanceof Double) {
      program.bindDouble(index, (double) arg);
    } else if (arg instanceof Long) {
      program.bindLong(index, (long) arg);
    } else if (arg instanceof Integer) {
      program.bindLong(index, (int) arg);
    } else if (arg instanceof Short) {
      program.bindLong(index, (short) arg);
    } else if (arg instanceof Byte) {
      program.bindLong(index, (byte) arg);
    } else if (arg instanceof String) {
      program.bindString(index, (String) arg);
    } else if (arg instanceof Boolean) {
      boolean bool = (boolean) arg;
      program.bindLong(index, bool ? 1 : 0);
    } else {
      // Any other type, such as Character, throws here and stops the remaining binds.
      throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index + " Supported"
              + " types: null, byte[], float, double, long, int, short, byte,"
              + " string");
    }
  }

  /**
   * Static, so it can bind any array to any program. A null array is a no-op.
   */
  public static void bindArguments(SupportSQLiteProgram program, Object[] bindArgs) {
    if (bindArgs == null) {
      return;
    }
    int size = bindArgs.length;
    for (int i = 0; i < size; i++) {
      Object arg = bindArgs[i];
      // Parameter indexes start at 1, so bindArgs[0] binds to index 1.
      bindArgument(program, i + 1, arg);
    }
  }
}
