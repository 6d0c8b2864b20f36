package ibi.resource;

import ibi.jlink.EdaResultSet;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * CCI record of one answer set: a result set over the whole table that an
 * interaction read, with the next answer set chained to it.
 */
public class CciResultSet extends EdaResultSet implements javax.resource.cci.ResultSet
{
   private static final Mapping mapping = new Mapping();

   private ResultSetMetaData md;
   private CciResultSet next;
   private String recordName;
   private String description;

   /**
    * Constructor
    *
    * @param md meta data of the answer set
    * @param rs the answer set, read whole
    */
   public CciResultSet(ResultSetMetaData md, EdaResultSet rs) throws SQLException
   {
      super(rs);
      this.md = md;
   }

   /**
    * Returns the value of a column as the getter that Mapping names for the
    * column's type returns it; other types as EdaResultSet does.
    */
   public Object getObject(int columnIndex) throws SQLException
   {
      String getter = (String)mapping.get(new Integer(md.getColumnType(columnIndex)));
      if (getter == null || getter.equals("getObject"))
         return super.getObject(columnIndex);
      try
      {
         Object o = getClass().getMethod(getter, new Class[] {Integer.TYPE})
                       .invoke(this, new Object[] {new Integer(columnIndex)});
         return wasNull() ? null : o;
      }
      catch (InvocationTargetException e)
      {
         if (e.getTargetException() instanceof SQLException)
            throw (SQLException)e.getTargetException();
         throw new SQLException(e.getTargetException().toString());
      }
      catch (Exception e)
      {
         throw new SQLException(e.toString());
      }
   }

   /**
    * Returns the next answer set, or null.
    */
   public CciResultSet getNextResultSet()
   {
      return next;
   }

   void setNextResultSet(CciResultSet next)
   {
      this.next = next;
   }

   public String getRecordName()
   {
      return recordName;
   }

   public void setRecordName(String name)
   {
      recordName = name;
   }

   public String getRecordShortDescription()
   {
      return description;
   }

   public void setRecordShortDescription(String description)
   {
      this.description = description;
   }

   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }
}
