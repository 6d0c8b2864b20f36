/*
 * Abstract node holding an initially empty element list; subclasses must serialize themselves to a
 * BufferedWriter.
 */
package ibi.ngxxj;

import java.io.BufferedWriter;
import java.util.LinkedList;

public abstract class NGAbstractNode
{
  LinkedList elements;

  public NGAbstractNode()
  {
    elements = new LinkedList();
  }

  /**
   * Adds a line to the element list.
   */
  public void add(String line)
  {
    elements.add(line);
  }

  public abstract void write(BufferedWriter bw)
    throws ibi.ngxxj.NGException;
}
