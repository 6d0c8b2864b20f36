/*
 * Answers GET and POST alike. It gathers EDA_ settings from the servlet's init parameters and then
 * from the request, where request values overwrite init values. It builds an EdaWebAccessBean from
 * either a JNDI data source name or a JDBC URL with user and password, and sets the bean's
 * request. It then forwards to a response JSP, with the bean and the collected tags stored as
 * request attributes. The fields dsName, url, user, password and info are state shared by all
 * helpers; performTask is synchronized, so concurrent requests cannot interleave on them. Failures
 * produce an HTML error page listing what was collected, with the password masked.
 */
package ibi.web;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EdaRequestProcessingServlet extends HttpServlet {
  /**
   * Connection settings filled by the parameter readers and by parseURL, then cleared at the start
   * of every performTask call.
   */
  String dsName = null;
  String url = null;
  String user = null;
  String password = null;
  /**
   * Holds each EDA_ parameter not matched by a named key, plus the host, service and driver tags
   * that parseURL extracts.
   */
  Properties info = new Properties();

  public EdaRequestProcessingServlet() {
    super();
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {
    performTask(req, resp);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {
    performTask(req, resp);
  }

  /**
   * Keys without the EDA_ prefix are ignored, and the three user aliases and three password
   * aliases share one field each, so the alias enumerated last wins.
   */
  private void getInitParameters() {
    Enumeration names = getInitParameterNames();
    while (names.hasMoreElements()) {
      String key = (String) names.nextElement();
      if (!key.startsWith("EDA_")) // not an EDA special parameter
        continue;
      if (key.equals("EDA_DSNAME"))
        dsName = getInitParameter(key);
      else if (key.equals("EDA_URL"))
        url = getInitParameter(key);
      else if (key.equals("EDA_USER")
        || key.equals("EDA_USERID")
        || key.equals("EDA_UID"))
        user = getInitParameter(key);
      else if (key.equals("EDA_PSWD")
        || key.equals("EDA_PASSWORD")
        || key.equals("EDA_PWD"))
        password = getInitParameter(key);
      else // not a normally necessary EDA tag(parameter)
        info.setProperty(key, getInitParameter(key));
    }
  }

  /**
   * Runs after getInitParameters, so a request value replaces an init value of the same key; for a
   * multi-valued parameter getParameter yields only the first value.
   */
  private void getRequestParameters(HttpServletRequest r) {
    Enumeration names = r.getParameterNames();
    while (names.hasMoreElements()) {
      String key = (String) names.nextElement();
      if (!key.startsWith("EDA_")) // not an EDA special parameter
        continue;
      if (key.equals("EDA_DSNAME"))
        dsName = r.getParameter(key);
      else if (key.equals("EDA_URL"))
        url = r.getParameter(key);
      else if (key.equals("EDA_USER")
        || key.equals("EDA_USERID")
        || key.equals("EDA_UID"))
        user = r.getParameter(key);
      else if (key.equals("EDA_PSWD")
        || key.equals("EDA_PASSWORD")
        || key.equals("EDA_PWD"))
        password = r.getParameter(key);
      else // not a standard EDA parameter
        info.setProperty(key, r.getParameter(key));
    }
  }

  public String getServletInfo() {
    return super.getServletInfo();
  }

  /**
   * The values read here are cleared and read again on every request by performTask.
   */
  public void init() {
    getInitParameters();
  }

  /**
   * Drops the first four characters (the EDA_ prefix) and compares the rest with the listed tags,
   * e.g. "EDA_SERVER" gives "SERVER" and true, while "EDA_Request" gives false; a key shorter than
   * four characters makes substring throw.
   */
  private boolean isDriverTag(String theParm) {
    String[] standardTags =
      { "SERVER", "SRV", "CODE_PAGE", "TRUSTED", "ALTERNATE", "ENCRYPTION", "CFG", "GC", "PROTOCOL", "ENGINE", "TRACE", "TRACEFILE" };
    for (int i = standardTags.length - 1; i >= 0; i--)
      if (theParm.substring(4).equals(standardTags[i]))
        return true;
    return false;
  }

  /**
   * An explicit EDA_Request wins; otherwise EDA_Field1=NAME, EDA_Field2=AGE and EDA_Table=EMP give
   * "select NAME , AGE from EMP", and an absent value is concatenated as the text "null". The
   * result is stored back so the JSP sees it in EDA_Tags.
   */
  private String makeSQL(Properties info) {
    String SQL = info.getProperty("EDA_Request");
    if (SQL != null)
      return SQL;
    SQL =
      "select "
        + info.getProperty("EDA_Field1")
        + " , "
        + info.getProperty("EDA_Field2")
        + " from "
        + info.getProperty("EDA_Table");
    info.setProperty("EDA_Request", SQL);
    return SQL;
  }

  private String makeURL(Properties info) {
    if (url == null)
      url = "jdbc:eda://";
    if ((info.getProperty("EDA_HOST") != null)
      && (info.getProperty("EDA_SERVICE") != null))
      url =
        url
          + info.getProperty("EDA_HOST")
          + ":"
          + info.getProperty("EDA_SERVICE")
          + ";";
    else
      url = url + ";";
    for (Enumeration e1 = info.propertyNames(); e1.hasMoreElements();) {
      String thisObj = (String) e1.nextElement();
      if (thisObj.equals("EDA_HOST") || thisObj.equals("EDA_SERVICE"))
        continue;
      if (isDriverTag(thisObj)) // remove EDA
        url =
          url
            + thisObj.substring(4)
            + "="
            + info.getProperty(thisObj)
            + ";";
    }
    return url;
  }

  private void parseURL(String theUrl, Properties info) {
    int fCL, fCCL;
    String hostService, driverTags;
    if (theUrl == null)
      return;
    fCL = fCCL = -1;
    // Accepts "//" or two backslashes as the separator; both are two characters long, hence the
    // later fCL + 2. A URL with neither is rejected by nulling url.
    if (((fCL = theUrl.indexOf("//")) < 0) && ((fCL = theUrl.indexOf("\\\\"))
      < 0)) {
      url = null;
      return;
    }
    fCCL = theUrl.indexOf(";");
    hostService = driverTags = null;
    // Requires at least one character between the separator and the first ';', so a ';' right
    // after the separator, or one before it, rejects the URL.
    if (fCCL > fCL + 2) { // host/service part followed by driver tags
      hostService = theUrl.substring(fCL + 2, fCCL);
      driverTags = theUrl.substring(fCCL + 1);
    } else if (fCCL >= 0) {
      // a ';' without a host/service part before it is not allowed
      url = null;
      return;
    } else
      // only the host/service part
      hostService = theUrl.substring(fCL + 2);
    // Rebuilds the prefix with "//" even when backslashes were given, ready for makeURL to append
    // host, service and tags.
    url = theUrl.substring(0, fCL) + "//";
    if (hostService != null && hostService.trim().length() > 0) {
      fCL = hostService.indexOf(":");
      // "h:8100" sets both host and service, ":8100" sets only the service, and "h" sets only the
      // host.
      if (fCL > 0) {
        info.setProperty("EDA_HOST", hostService.substring(0, fCL));
        info.setProperty("EDA_SERVICE", hostService.substring(fCL + 1));
      } else if (fCL == 0)
        info.setProperty("EDA_SERVICE", hostService.substring(fCL + 1));
      else
        info.setProperty("EDA_HOST", hostService);
    }
    // add driver tags
    if (driverTags != null && driverTags.trim().length() > 0) {
      StringTokenizer tk = new StringTokenizer(driverTags, ";", false);
      while (tk.hasMoreTokens()) {
        String anElm = tk.nextToken();
        fCL = anElm.indexOf("=");
        if (fCL < 0) // skip tokens without '='
          continue;
        // Names are upper-cased and prefixed so they match isDriverTag and the alias checks, while
        // values keep their case, e.g. "trace=1" becomes EDA_TRACE=1. The tokenizer skips empty
        // pieces between consecutive ';'.
        String thisFName =
          "EDA_" + anElm.substring(0, fCL).toUpperCase();
        String thisFValue = anElm.substring(fCL + 1);
        if (thisFName.equals("EDA_USER")
          || thisFName.equals("EDA_USERID")
          || thisFName.equals("EDA_UID"))
          user = thisFValue;
        else if (
          thisFName.equals("EDA_PSWD")
            || thisFName.equals("EDA_PASSWORD")
            || thisFName.equals("EDA_PWD"))
          password = thisFValue;
        else // not a standard EDA tag
          info.setProperty(thisFName, thisFValue);
      }
    }
  }

  /**
   * Method that does the job.
   * @param request
   * @param response
   */
  public synchronized void performTask(HttpServletRequest request, HttpServletResponse response) {
    EdaWebAccessBean wb = null;
    try {
      // Clearing everything first keeps values from an earlier request out of this one; init
      // parameters are re-read, then request parameters override them.
      dsName = url = user = password = null;
      info = new Properties();
      getInitParameters();
      getRequestParameters(request);
      // A data source name takes precedence, so the URL and credentials are not used to connect,
      // though they are still passed to the JSP.
      if (dsName != null)
        wb = new EdaWebAccessBean(dsName);
      else {
        parseURL(url, info);
        // On the URL path both credentials must be present, either as parameters or as UID/PWD
        // style tags inside the URL.
        if (user == null || password == null) {
          ServletOutputStream out = response.getOutputStream();
          printErrorPage(
            out,
            "There are missing EDA tags needed to make the connection.<P>",
            info);
          return;
        }
        wb = new EdaWebAccessBean(makeURL(info), user, password);
      }
      // The type defaults to EDA_SQL, the only type that can be assembled from field and table
      // parameters; every other type needs EDA_Request, and an unknown type reaches the error
      // page.
      String eType = info.getProperty("EDA_RequestType", "EDA_SQL");
      String edaRequest = info.getProperty("EDA_Request");
      if (eType.equals("EDA_SQL")) {
        String sql = makeSQL(info);
        // With the bean's default automaticExecuted, setRequest runs the request at once, so a
        // data source failure surfaces here and is caught below.
        wb.setRequest(sql, EdaWebAccessBean.EDA_SQL);
      } else if (eType.equals("EDA_RPC") && edaRequest != null)
        wb.setRequest(edaRequest, EdaWebAccessBean.EDA_RPC);
      else if (eType.equals("EDA_FEX") && edaRequest != null)
        wb.setRequest(edaRequest, EdaWebAccessBean.EDA_FEX);
      else if (eType.equals("EDA_TP") && edaRequest != null)
        wb.setRequest(edaRequest, EdaWebAccessBean.EDA_TP);
      else {
        ServletOutputStream out = response.getOutputStream();
        printErrorPage(out, "There are no request tags in input.<p>", info);
        return;
      }
      request.setAttribute("EDA_ResultBean", wb);
      // pass connection info also:
      if (dsName != null)
        info.setProperty("EDA_DSNAME", dsName);
      if (url != null)
        info.setProperty("EDA_URL", url);
      if (user != null)
        info.setProperty("EDA_USER", user);
      if (password != null)
        info.setProperty("EDA_PSWD", password);
      request.setAttribute("EDA_Tags", info);
    // The path must be slash-separated word or hyphen segments with an optional extension, so
    // "/EdaResponseStandard.jsp" passes and "/../x.jsp" fails. Upper-casing makes the WEB-INF and
    // META-INF check case-insensitive, and the thrown exception is handled by the Throwable branch
    // below.
    String theJSP =
    info.getProperty("EDA_ResponseJSP", "/EdaResponseStandard.jsp");
    // only a page of the application: a path of plain names, none under WEB-INF or META-INF
    if (!theJSP.matches("(/[\\w-]+)*/[\\w-]+(\\.\\w+)?")
      || theJSP.toUpperCase().matches("/(WEB|META)-INF/.*"))
      throw new ServletException("Not a response page: " + theJSP);
    //forward control to JSP
    getServletContext().getRequestDispatcher(theJSP).forward(request, response);
    } catch (SQLException sqe) {
       // The message is escaped before printing; any failure while writing the page is swallowed
       // so the stack trace is still printed.
       try {
         ServletOutputStream out = response.getOutputStream();  
         printErrorPage(out, escapeHtml(sqe.getMessage()), info);
       } catch (Exception ignore) {
       };
       sqe.printStackTrace();
    } catch (Throwable et) {
       try {
         ServletOutputStream out = response.getOutputStream();  
         printErrorPage(out, escapeHtml(et.getMessage()), info);
       } catch (Exception ignore) {
       };
       et.printStackTrace();
    }
  }
  
  /**
   * The password field shows "*****", or "null" when unset, and an EDA_PSWD entry in info is
   * masked the same way; unset fields appear as "null".
   */
  private String printAllParameters(Properties info) {
     String res = "Here comes what the processor got:<p>"+
           "EDA_DSNAME="+escapeHtml(dsName)+"<P>";
     res +="EDA_URL="+escapeHtml(url)+"<P>";
     res +="EDA_USER="+escapeHtml(user)+"<P>";
     res +="EDA_PSWD="+(password == null ? null : "*****")+"<P>";
     for (Enumeration e1=info.propertyNames();e1.hasMoreElements();) {
       String thisObj=(String) e1.nextElement();
       res += escapeHtml(thisObj) + "=" + (thisObj.equals("EDA_PSWD") ? "*****" : escapeHtml(info.getProperty(thisObj))) + "<P>";
     }
     return res;
  }

  // escapes text for display inside the HTML error page
  private static String escapeHtml(String text) {
    // Null passes through, so callers print it as "null".
    if (text == null)
      return null;
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Only these four characters are replaced; everything else, including single quotes, is
      // copied unchanged.
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * The error text is written as given, so callers escape it first; an IOException ends the page
   * silently.
   */
  private void printErrorPage(ServletOutputStream p, String error, Properties info) {
    try {
      p.println("<HTML><HEAD>");
      p.println("<TITLE>EDA Error</TITLE>");
      p.println("</HEAD>");
      p.println("<BODY>");
      p.println(error+"<P>");
      p.println(printAllParameters(info));
      p.println("</BODY>");
      p.println("</HTML>");
      p.flush();
    } catch (IOException eIO) {
    }
  }

}
