/*
 * Trace callback that prints each level and message to standard output.
 */
package ibi.jlink;

public class MyCallback extends EdaCallback
{
  public void trace(int level, String message)
  {
      System.out.println("Trace: level "+level+": "+message);
      System.out.flush();
  }

}
