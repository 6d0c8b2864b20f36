package ibi.ngxxj;

import ibi.nlslt.NlsLcl;
import ibi.trace.ibtrace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

/**
 * Read in NodeGlue configuration file
 */
public class NGConf
{

  // private members
  private File odinFile;
  private long lastModified;
  private LinkedList nodes; // contains roots
  private LinkedList conf; // contains comments and nodes

  private String fileEncoding;

  // public members

  /**
   * Constructor (build an empty configuration).
   */
  public NGConf()
  {
    nodes = new LinkedList();
    conf = new LinkedList();
  }

  /**
   * Constructor (open file and parse entire configuration into memory).
   * 
   * @param filename
   *          reads file <i>filename </i>
   * 
   * @throws NGException
   *           if there is an error reading the file
   */
  public NGConf(String filename) throws NGException
  {
    this(filename, null);
  }

  /**
   * Constructor (open file and parse entire configuration into memory).
   * 
   * @param filename
   *          reads file <i>filename </i>
   * 
   * @param enc_filename
   *          file encoding
   * 
   * @throws NGException
   *           if there is an error reading the file
   */
  public NGConf(String filename, String enc_filename) throws NGException
  {
    try
    {
      odinFile = new File(filename);
      lastModified = odinFile.lastModified();
      nodes = new LinkedList();
      conf = new LinkedList();

      if (enc_filename == null)
      {
        fileEncoding = NlsLcl.getDefaultFileEncoding();
      }
      else
      {
        if (enc_filename.equalsIgnoreCase("default"))
        {
          fileEncoding = null;
        }
        else
        {
          fileEncoding = enc_filename;
        }
      }

      this.read();
    }
    catch (Exception e)
    {
      throw new NGException(filename + " not found\n");
    }
  }

  /**
   * Check if any changes were made to the file, and if so, reread file.
   * 
   * @return <code>true</code> if file was reread; <code>false</code> otherwise
   * 
   * @throws NGException
   *           if there is an error reading the file
   */
  public boolean sync() throws NGException
  {
    boolean rc = false;
    if (odinFile != null)
    {
      if (odinFile.lastModified() != lastModified)
      {
        nodes = new LinkedList(); // release mem, mark
        conf = new LinkedList(); // for GC
        try
        {
          this.read(); // changes made to file, reread
        }
        catch (NGException ise)
        {
          lastModified = 0;
          throw ise;
        }
        lastModified = odinFile.lastModified();
        rc = true;
      }
    }
    return rc;
  } // end sync()

  /**
   * Read and parse entire configuration into memory.
   * 
   * @throws NGException
   *           if there is an error reading the file
   */
  private void read() throws NGException
  {

    LinkedList lines = new LinkedList();
    String s;
    int x;
    String[] tmpStr;
    NGNode root;
    String encFile = this.fileEncoding;

    if (ibtrace.traceon)
    {
      ibtrace.println("Use " + this.fileEncoding + " to read odin.cfg");
    }
    try
    {
      BufferedReader ngFile;
      if (encFile != null)
      {
        FileInputStream fis = new FileInputStream(odinFile);
        InputStreamReader isr = new InputStreamReader(fis, encFile);

        // don't forget to close it
        ngFile = new BufferedReader(isr);
      }
      else
      {
        ngFile = new BufferedReader(new FileReader(odinFile));
      }

      while ((s = ngFile.readLine()) != null)
      {
        s = s.trim();
        // keep blank lines as a single space
        if (s.length() == 0)
        {
          lines.add(" ");
        }
        else
        {
          lines.add(s);
        }
      }
      ngFile.close();

      x = 0;
      while (x < lines.size())
      {
        // comment and blank lines are collected into comment blocks;
        // node records start with the token 'NODE' or 'LICENSE'

        s = lines.get(x).toString();
        if (ibtrace.traceon)
          ibtrace.println("---" + s);
        // check for comment or blank lines; this could be header comments
        if (s.startsWith(";") || s.startsWith(" "))
        {
          if (ibtrace.traceon)
            ibtrace.println("++Begin comment block");
          NGCommentBlock ngcomm = new NGCommentBlock();
          ngcomm.add(s);
          x++;
          while (x < lines.size())
          {
            // anything else after file header...
            s = lines.get(x).toString();
            if (ibtrace.traceon)
              ibtrace.println("---" + s);
            if (s.startsWith(";") || s.startsWith(" "))
            {
              ngcomm.add(s);
              x++;
            }
            else
            {
              break;
            }
          }

          if (ibtrace.traceon)
            ibtrace.println("++Add comment block");
          add(ngcomm);

          if (x >= lines.size())
          {
            break; // ## eof, finished
          }
        }

        tmpStr = NGUtil.split(s, "=");

        if (tmpStr[0].trim().equalsIgnoreCase("NODE")
            || tmpStr[0].trim().equalsIgnoreCase("LICENSE"))
        {
          root = new NGNode();
          root.setNodeTag(tmpStr[0].trim());
          root.setNodeValue(tmpStr[1].trim());
          // trace parsed records
          if (ibtrace.traceon)
            ibtrace.println("NGConf: added node : " + root.getNodeValue());

          if (!tmpStr[0].trim().equalsIgnoreCase("LICENSE"))
          {
            x++;
            while (x < lines.size())
            {
              // anything <> blanks or comments beyond here ?
              s = lines.get(x).toString();

              if (s.startsWith(";") || s.startsWith(" "))
              {
                // ignore comment and blank lines inside a node
              }
              else
              {
                tmpStr = NGUtil.split(s, "=");
                if (tmpStr[0].trim().equalsIgnoreCase("END"))
                {
                  add(root); // all done, node record read
                  break;
                }
                if (!tmpStr[0].trim().equalsIgnoreCase("BEGIN"))
                {
                  root.addElement(tmpStr[0], tmpStr[1]);
                } // BEGIN
              } // end of non comment or blank line
              x++;
            } // end of element loop
          } // LICENSE test
          else
          {
            add(root); // LICENSE nodes have no element block
          }
        } // NODE
        x++;
      } // end of main loop
    }
    catch (IOException ex)
    {
      throw new NGException("I/O error reading file "
          + odinFile.getAbsoluteFile() + ": " + ex.getMessage());
    }
  }

  /**
   * Retrieve an <code>NGNode</code> object given the <code>tag</code>
   * (node name).
   * 
   * @param tag
   *          search for node name <i>tag </i>
   * 
   * @return a <code>NGNode</code> object if found; <code>null</code>
   *         otherwise
   * 
   * @throws NGException
   *           if there is an error parsing the configuration contents
   * 
   * @see NGNode
   */
  public NGNode find(String tag) throws NGException
  {
    NGNode n;
    if (nodes.size() > 0)
    {
      for (int x = 0; x < nodes.size(); x++)
      {
        n = (NGNode) nodes.get(x);
        if (n.getNodeTag() != null)
        {
          if (n.getNodeTag().equalsIgnoreCase(tag))
          {
            return n;
          }
        }
      }
      return null;
    }
    return null;
  } // end Find(tag)

  /**
   * Retrieve an <code>NGNode</code> object given the <code>tag</code>
   * (node name) and <code>value</code> (node value).
   * 
   * @param tag
   *          tag descriptor
   *          
   * @param value
   *          value descriptor
   * 
   * @return an <code>NGNode</code> object if found; <code>null</code>
   *         otherwise
   * 
   * @see NGNode
   */
  public NGNode find(String tag, String value)
  {
    NGNode n;
    if (nodes.size() > 0)
    {
      for (int x = 0; x < nodes.size(); x++)
      {
        n = (NGNode) nodes.get(x);
        if (n.getNodeTag() != null)
        {
          if (value == null)
          {
            if (n.getNodeTag().equalsIgnoreCase(tag))
            {
              return n;
            }
          }
          else if (n.getNodeTag().equalsIgnoreCase(tag)
              && n.getNodeValue().equalsIgnoreCase(value))
          {
            return n;
          }
        }
      }
      return null;
    }
    return null;
  } // end Find(tag,value)

  /**
   * Retrieve an <code>NGNode</code> object given the <code>tagA</code>
   * (node name), <code>valueA</code> (node value), <code>tagB</code>
   * (node name), and <code>valueB</code> (node value).
   * 
   * @param tagA
   *          tag descriptor
   *          
   * @param valueA
   *          value descriptor
   * 
   * @param tagB
   *          tag descriptor
   *          
   * @param valueB
   *          value descriptor
   * 
   * @return an <code>NGNode</code> object if found; <code>null</code>
   *         otherwise
   * 
   * @see NGNode
   */
  public NGNode find(String tagA, String valueA, String tagB, String valueB)
      throws NGException
  {

    NGNode n;
    String value;
    String tmp;

    if (nodes.size() > 0)
    {
      for (int x = 0; x < nodes.size(); x++)
      {
        n = (NGNode) nodes.get(x);
        if ((value = n.find(tagA)) != null)
        {
          if (value.equalsIgnoreCase(valueA))
          {
            if ((tmp = n.find(tagB)) != null)
            {
              if (tmp.equalsIgnoreCase(valueB))
              {
                return n;
              }
            }
          }
        }
      }
      return null;
    }
    return null;
  } // end Find(tagA,valueA,tagB,valueB)

  /**
   * Return a NGConf object containing all clients
   * 
   * @return an <code>NGConf</code> (conf file) object
   * 
   * @throws NGException
   *           if there is an error parsing the configuration contents
   * 
   * @see NGConf
   */
  public NGConf cltLst() throws NGException
  {
    return cltLst(null);
  }

  /**
   * Return a NGConf object containing all clients
   * 
   * @return an <code>NGConf</code> (conf file) object
   * 
   * @throws NGException
   *           if there is an error parsing the configuration contents
   * 
   * @see NGConf
   */
  public NGConf cltLst(String proto) throws NGException
  {

    String protocol;
    NGConf ngc = new NGConf();
    NGNode n;
    String clas;

    for (int x = 0; x < nodes.size(); x++)
    {

      n = (NGNode) nodes.get(x);
      clas = n.find("CLASS");
      if (clas != null)
      {
        if (proto != null)
        {
          protocol = n.find("PROTOCOL");
          if (protocol != null)
          {
            if (protocol.equalsIgnoreCase(proto))
            {
              if (clas.regionMatches(0, "CLIENT", 0, "CLIENT".length())
                  || clas.equalsIgnoreCase("CLUSTER")
                  || clas.equalsIgnoreCase("CLM"))
              {
                try
                {
                  ngc.add(n);
                }
                catch (NGException ngex)
                {
                  ibtrace.println(ngex);
                }
              }
            }
          }
        }
        else
        {
          if (clas.regionMatches(0, "CLIENT", 0, "CLIENT".length())
              || clas.equalsIgnoreCase("CLUSTER"))
          {
            try
            {
              ngc.add(n);
            }
            catch (NGException ngex)
            {
              ibtrace.println(ngex);
            }
          }
        }
      }
    }
    return ngc;
  }


  /**
   * Search for value of an element;
   * 
   * @param node_name
   *          tag of the nodes to search in
   * 
   * @param el_name
   *          element name to search for
   * 
   * @return value if found; otherwise <code>null</code> 
   * 
   * @throws NGException
   *           if there is an error parsing the configuration contents
   * 
   * @see NGConf
   */
  public String findValue(String node_name, String el_name) throws NGException
  {
    NGNode nod;
    String v;

    if (nodes.size() > 0)
    {
      for (int x = 0; x < nodes.size(); x++)
      {
        nod = (NGNode) nodes.get(x);
        if (nod.getNodeTag().equalsIgnoreCase(node_name))
        {
          if ((v = nod.find(el_name)) != null)
          {
            return v;
          }
        }
      }
      return null;
    }
    return null;
  }

  public void add(NGNode n) throws NGException
  {
    if (find(n.getNodeTag(), n.getNodeValue()) == null)
    {
      conf.add(n);
      nodes.add(n);
    }
    else
    {
      throw new NGException("Node " + n.getNodeValue()
          + " already exists in configuration.");
    }
  }

  public void update(NGNode n) throws NGException
  {
    boolean upDatedInConf=false;
    boolean updatedInNodes=false;
    
    //first update in conf
    for(int i=0,size=conf.size();i<size;i++){
      if(conf.get(i) instanceof NGNode){
        NGNode tmp=(NGNode)conf.get(i);
        if(tmp.getNodeTag().equals(n.getNodeTag())&&
            tmp.getNodeValue().equals(n.getNodeValue())){
          conf.set(i,n);
          upDatedInConf=true;
        }
      }
    }
    //now in nodes
    for(int j=0,size=nodes.size();j<size;j++){
          NGNode tmp=(NGNode)nodes.get(j);
          if(tmp.getNodeTag().equals(n.getNodeTag())&&
              tmp.getNodeValue().equals(n.getNodeValue())){
            nodes.set(j,n);
            updatedInNodes=true;
          }
    }
    
    if(!upDatedInConf || !updatedInNodes){
        throw new NGException("Node " + n.getNodeTag() + " = "+n.getNodeValue()
            + "Not found in current configuration.");
    }
    
  }


  public void add(NGCommentBlock cb)
  {
    conf.add(cb);
  }


  /**
   * Delete a NGNode object given the <code>tag</code>
   * (node name) and <code>value</code> (node value). If more than one match
   * the first one is deleted.
   * 
   * @param tag
   *          tag descriptor
   *          
   * @param value
   *          value descriptor
   * 
   * @throws NGException
   *           if there is an error parsing the configuration contents
   * 
   * @return a boolean value to indicate success or failure
   */
  public boolean delete(String tag, String value) throws NGException
  {
    boolean remFromNodes = false;
    boolean remFromConf = false;
    NGNode n = find(tag, value);
    if (n != null)
    {
      remFromNodes = nodes.remove(n);
      remFromConf = conf.remove(n);
      if (remFromNodes && remFromConf)
        return true;
    }

    return false;
  }

  public NGNode get(int n) throws NGException
  {
    return (NGNode) nodes.get(n);
  }

  public int size() throws NGException
  {
    return nodes.size();
  }

  public void write() throws NGException
  {
    write(NlsLcl.getDefaultFileEncoding());
  }
  
  public void write(String enc) throws NGException
  {
    BufferedWriter ngFile;
    if (ibtrace.traceon)
      if (enc != null)
      {
        ibtrace.println("Use " + enc + " to read odin.cfg");
      }
    try
    {
      if (enc != null)
      {
        FileOutputStream fos = new FileOutputStream(odinFile);
        OutputStreamWriter osw = new OutputStreamWriter(fos, enc);

        // don't forget to close it
        ngFile = new BufferedWriter(osw);
      }
      else
      {
        ngFile = new BufferedWriter(new FileWriter(odinFile));
      }
      for (int x = 0; x < conf.size(); x++)
      {
        ((NGAbstractNode) conf.get(x)).write(ngFile);
      }
      ngFile.close();
    }
    catch (IOException ex)
    {
      throw new NGException(odinFile + " not found\n");
    }
  }

  // End of class NGConf
}
