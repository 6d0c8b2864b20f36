/*
 * Builds a fixed lookup table from java.sql.Types codes, stored as Integer keys, to names matching
 * java.sql.ResultSet getter methods suited to each column type. A type code with no entry, such as
 * BLOB, gets null from get.
 */
package ibi.resource;

import java.util.Hashtable;

class Mapping extends Hashtable
{
   public Mapping()
   {
      super();
      put(new Integer(java.sql.Types.TINYINT), "getByte");

      put(new Integer(java.sql.Types.SMALLINT), "getShort");

      put(new Integer(java.sql.Types.INTEGER), "getInt");

      put(new Integer(java.sql.Types.BIGINT), "getLong");

      put(new Integer(java.sql.Types.REAL), "getFloat");

      // FLOAT and DOUBLE both read through getDouble, while REAL alone uses getFloat.
      put(new Integer(java.sql.Types.FLOAT), "getDouble");
      put(new Integer(java.sql.Types.DOUBLE), "getDouble");

      // DECIMAL and NUMERIC share getBigDecimal.
      put(new Integer(java.sql.Types.DECIMAL), "getBigDecimal");

      put(new Integer(java.sql.Types.NUMERIC), "getBigDecimal");

      put(new Integer(java.sql.Types.BIT), "getBoolean");

      put(new Integer(java.sql.Types.CHAR), "getString");

      put(new Integer(java.sql.Types.VARCHAR), "getString");

      put(new Integer(java.sql.Types.LONGVARCHAR), "getString");

      put(new Integer(java.sql.Types.BINARY), "getBytes");

      put(new Integer(java.sql.Types.VARBINARY), "getBytes");

      put(new Integer(java.sql.Types.LONGVARBINARY), "getBinaryStream");

      put(new Integer(java.sql.Types.DATE), "getDate");

      put(new Integer(java.sql.Types.TIME), "getTime");

      put(new Integer(java.sql.Types.TIMESTAMP), "getTimestamp");

      put(new Integer(java.sql.Types.OTHER), "getObject");
   }
}
