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

  public abstract void write(BufferedWriter bw)
    throws ibi.ngxxj.NGException;
}
