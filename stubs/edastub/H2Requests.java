/*
 * Part of the stand-in for the data server (stubs/):
 * the request layer of one connection. It reads the requests of protocol.md 2.3
 * and answers them as 2.4-2.12 describe, from the connection's own H2 session.
 */
package edastub;

import ibi.ngxxj.NGCrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the requests of one connection from H2 (autocommit off).
 */
class H2Requests implements Requests
{
	private static final Pattern PREPARE = Pattern.compile("(?is)(?:PREPARE\\s+(\\S+)\\s+FROM|DECLARE\\s+(\\S+)\\s+FOR)\\s+(.*)");
	private static final Pattern BIND = Pattern.compile("(?is)BIND\\s+(\\S+)\\s+USING\\s*(.*)");
	private static final Pattern EXECUTE = Pattern.compile("(?is)(EXECUTE|OPEN)\\s+(\\S+)(?:\\s+USING\\s*(.*))?");
	private static final Pattern FETCH = Pattern.compile("(?i)FETCH\\s+(\\d+)\\s+(\\S+)");
	private static final Pattern COLFETCH = Pattern.compile("(?i)COLFETCH\\s+(\\S+)\\s+(\\d+)\\s+(\\d+)");
	private static final Pattern CLOSE = Pattern.compile("(?i)(CLOSE|PURGE)\\s+(\\S+)");
	private static final Pattern EX = Pattern.compile("(?is)EX\\s+(\\S+)\\s?(.*)");
	private static final Pattern LINES = Pattern.compile("(?i)EX\\s+-LINES\\s+(\\d+)\\s+(\\S+)");
	private static final Pattern LIMIT = Pattern.compile("(?i)IF\\s+(?:READ|RECORD|OUTPUT)LIMIT\\s+IS\\s+(\\d+)");
	private static final Pattern SID = Pattern.compile("(?i)CNS\\s+SET\\s+SCB\\s+SID\\s+(\\d+)");
	private static final Pattern QUIT = Pattern.compile("(?i)CNS\\s+QUIT\\s+TSCOMID\\s+(\\d+)\\s+SCB\\s+SID\\s+(\\d+)");
	private static final Pattern XA = Pattern.compile("(?i)IWAY_TRANSACTION\\s+(\\w+)(?:\\s+(X\\w+))?(?:\\s+\\w+)?");
	private static final Pattern TYPE = Pattern.compile("(?i)-TYPE(?:\\s(.*))?");
	private static final Pattern TABLE_FILE = Pattern.compile("(?i)TABLE\\s+FILE\\s+(\\S+)");
	private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	/** Widths above this are taken from the values instead (VARCHAR without a length). */
	private static final int LIMIT_WIDTH = 32000;

	private final Database database;
	private final Link link;
	private final Connection conn;
	/** Statements named by PREPARE or DECLARE. */
	private final Map<String, Named> named = new HashMap<String, Named>();
	/** Open cursors by tag; pending is the one of an unnamed statement, until its tag is used. */
	private final Map<String, Cursor> cursors = new HashMap<String, Cursor>();
	private Cursor pending;
	/** LOB parameters: the one being sent, and the finished ones in parameter order. */
	private final ByteArrayOutputStream blob = new ByteArrayOutputStream();
	private final StringBuilder clob = new StringBuilder();
	private final LinkedList<Object> lobs = new LinkedList<Object>();
	/** CNS SET SCB SID, and the statement H2 runs now (for CNS QUIT). */
	private volatile int sid;
	private volatile Statement running;
	/** The xid of this connection's XA branch, from START or PREPARE to its COMMIT or ROLLBACK. */
	private String branch;

	/** The directives of an SQL block: rows wanted (0 all) and output format. */
	private static final class Block
	{
		int maxRows;
		String format = "ALPHA";
	}

	/** A statement named by PREPARE or DECLARE; ps is null for an EX. */
	private static final class Named
	{
		String sql;
		PreparedStatement ps;
		List<String> types = new ArrayList<String>();
	}

	/** An answer set: its columns and rows (String, byte[] for LOBs, or null). */
	private static final class Cursor
	{
		char[] kinds;
		int[] widths;
		String[] descriptors;
		boolean lob;
		final List<Object[]> rows = new ArrayList<Object[]>();
		int next, current = -1, lobCol, lobPos;
	}

	/** The client's blank, and whether its A fields take 3 bytes a character. */
	private final byte blank;
	private final boolean utf8;

	H2Requests(Database database, Link link, Connection conn)
	{
		this.database = database;
		this.link = link;
		this.conn = conn;
		blank = " ".getBytes(Charset.forName(link.encoding()))[0];
		utf8 = "UTF8".equalsIgnoreCase(link.encoding());
	}

	public void run(List<String> lines) throws IOException
	{
		List<String> ls = new ArrayList<String>();
		for (String line : lines) {
			String s = rtrim(line);
			ls.add(s.endsWith("0000JAVALINK") ? rtrim(s.substring(0, s.length() - 12)) : s);
		}
		try {
			for (int i = 0; i < ls.size(); )
				i = top(ls, lines, i);
		} catch (SQLException e) {
			link.signal(ms(e));
		} catch (RuntimeException e) {
			link.signal("MS (FOC14000) " + e);
		}
		if (!link.probed()) {
			// a NOCAT client sends no commits
			try {
				conn.commit();
			} catch (SQLException e) {
				link.signal(ms(e));
			}
		}
		link.signal("CL");
	}

	public void close()
	{
		database.open.remove(link.number(), this);
		try {
			// H2 rolls back, but keeps a prepared transaction in doubt
			conn.close();
		} catch (SQLException e) {
			// the database is closed already
		}
	}

	/**
	 * Cancels the running statement if the SID is n (CNS QUIT).
	 */
	void cancel(int n) throws SQLException
	{
		if (sid == n)
			cancel();
	}

	public void cancel()
	{
		Statement s = running;
		try {
			if (s != null)
				s.cancel();
		} catch (SQLException e) {
			// it ended meanwhile
		}
	}

	/**
	 * Answers the top-level line at i; returns the index of the next one.
	 */
	private int top(List<String> ls, List<String> raw, int i) throws SQLException, IOException
	{
		String line = ls.get(i), up = line.trim().toUpperCase(Locale.ROOT);
		Matcher m;
		if (up.equals("SQL") || up.startsWith("SQL "))
			return block(ls, i);
		if ((m = LINES.matcher(line)).matches()) {
			// EX -LINES n name: n counts this line, the arguments follow in 80-column pieces
			int n = Integer.parseInt(m.group(1));
			StringBuilder args = new StringBuilder();
			for (int k = 1; k < n && i + k < raw.size(); k++)
				args.append(raw.get(i + k));
			ex(m.group(2), rtrim(args.toString()), new Block(), "RPC", false);
			return i + Math.max(n, 1);
		}
		if ((m = EX.matcher(line)).matches())
			ex(m.group(1), m.group(2), new Block(), "RPC", false);
		else if ((m = SID.matcher(up)).matches())
			sid = Integer.parseInt(m.group(1));
		else if ((m = QUIT.matcher(up)).matches())
			database.cancel(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
		else if (up.length() > 0 && !up.startsWith("SET ") && !up.startsWith("CNS "))
			return focus(ls, i);
		return i + 1;
	}

	/**
	 * A focus request (protocol.md 2.14) at i: -TYPE lines as one raw report, or
	 * TABLE FILE t, PRINT cols|*, WHERE cond (ANDed), END as a query; returns the index of the next line.
	 */
	private int focus(List<String> ls, int i) throws SQLException, IOException
	{
		Matcher m = TYPE.matcher(ls.get(i).trim());
		if (m.matches()) {
			link.signal("HB");
			for (; i < ls.size() && (m = TYPE.matcher(ls.get(i).trim())).matches(); i++)
				link.message(m.group(1) == null ? "" : m.group(1));
			link.signal("HE");
			return i;
		}
		if (!(m = TABLE_FILE.matcher(ls.get(i).trim())).matches())
			throw new SQLException("UNSUPPORTED: " + ls.get(i).trim());
		String cols = "*", where = "";
		for (i++; i < ls.size() && !ls.get(i).trim().equalsIgnoreCase("END"); i++) {
			String s = ls.get(i).trim(), u = s.toUpperCase(Locale.ROOT);
			if (u.startsWith("PRINT "))
				cols = s.substring(6).trim().replaceAll("\\s+", ", ");
			else if (u.startsWith("WHERE "))
				where += (where.length() == 0 ? " WHERE (" : " AND (") + s.substring(6).trim() + ")";
			else
				throw new SQLException("UNSUPPORTED: " + s);
		}
		Statement st = conn.createStatement();
		try {
			execute(st, "SELECT " + cols + " FROM " + m.group(1) + where, new Block(), "FEX", false);
		} finally {
			st.close();
		}
		return i + 1;
	}

	/**
	 * Reads the SQL block at i: its command, then directives up to END; runs it.
	 */
	private int block(List<String> ls, int i) throws SQLException, IOException
	{
		String rest = ls.get(i).trim().substring(3).trim();
		int j = i + 1;
		if (rest.indexOf(' ') < 0 && !rest.endsWith(";")) {
			// no command on the line, at most an engine name: the command follows
			StringBuilder text = new StringBuilder();
			boolean quoted = false;
			for (; j < ls.size(); j++) {
				String s = ls.get(j), u = s.trim().toUpperCase(Locale.ROOT);
				if (u.equals("END") || u.equals("TABLE") || u.startsWith("TABLEF "))
					break;
				text.append(text.length() > 0 ? "\n" : "").append(s);
				for (int k = 0; k < s.length(); k++)
					quoted ^= s.charAt(k) == '\'';
				if (!quoted && s.endsWith(";")) {
					j++;
					break;
				}
			}
			rest = text.toString().trim();
		}
		Block b = new Block();
		for (; j < ls.size(); j++) {
			String u = ls.get(j).trim().toUpperCase(Locale.ROOT);
			Matcher m = LIMIT.matcher(u);
			if (u.equals("END")) {
				j++;
				break;
			}
			if (m.matches()) {
				int n = Integer.parseInt(m.group(1));
				b.maxRows = b.maxRows == 0 ? n : Math.min(b.maxRows, n);
			} else if (u.startsWith("ON TABLE PCHOLD FORMAT ")) {
				b.format = u.substring(23).trim();
			}
		}
		command(rest.endsWith(";") ? rest.substring(0, rest.length() - 1).trim() : rest, b);
		return j;
	}

	/**
	 * Runs the command of an SQL block.
	 */
	private void command(String c, Block b) throws SQLException, IOException
	{
		Matcher m;
		if (c.length() == 0 || c.matches("(?i)BEGIN\\s+COMMAND"))
			return;
		if ((m = PREPARE.matcher(c)).matches()) {
			String s = m.group(1) != null ? m.group(1) : m.group(2);
			Named old = named.remove(s);
			if (old != null && old.ps != null)
				old.ps.close();
			Named n = new Named();
			n.sql = m.group(3).trim();
			if (!EX.matcher(n.sql).matches())
				n.ps = conn.prepareStatement(n.sql);
			named.put(s, n);
		} else if ((m = BIND.matcher(c)).matches()) {
			statement(m.group(1)).types = split(m.group(2));
		} else if ((m = EXECUTE.matcher(c)).matches()) {
			String s = m.group(2);
			boolean open = m.group(1).equalsIgnoreCase("OPEN");
			Named n = statement(s);
			Matcher ex = EX.matcher(n.sql);
			if (n.ps == null && ex.matches()) {
				ex(ex.group(1), ex.group(2), b, s, open);
				return;
			}
			if (m.group(3) != null) {
				List<String> values = split(m.group(3));
				for (int i = 0; i < values.size(); i++)
					set(n.ps, i + 1, values.get(i), i < n.types.size() ? n.types.get(i).trim() : "");
			}
			execute(n.ps, null, b, s, open);
		} else if ((m = FETCH.matcher(c)).matches()) {
			rows(cursor(m.group(2)), Integer.parseInt(m.group(1)));
		} else if ((m = COLFETCH.matcher(c)).matches()) {
			colfetch(cursor(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		} else if ((m = CLOSE.matcher(c)).matches()) {
			if (cursors.remove(m.group(2)) == null && m.group(1).equalsIgnoreCase("CLOSE"))
				pending = null;
		} else if (c.matches("(?i)COMMIT\\s+WORK")) {
			conn.commit();
		} else if (c.matches("(?i)ROLLBACK\\s+WORK")) {
			conn.rollback();
		} else if ((m = EX.matcher(c)).matches()) {
			ex(m.group(1), m.group(2), b, null, false);
		} else if (c.toUpperCase(Locale.ROOT).startsWith("IWAY_TRANSACTION")) {
			xa(c, b);
		} else {
			// statements separated by ';' run in turn, each with its own answer
			Statement st = conn.createStatement();
			try {
				for (String one : split(c, ';'))
					if (one.trim().length() > 0)
						execute(st, one.trim(), b, null, false);
			} finally {
				st.close();
			}
		}
	}

	/**
	 * XA (SQL IWAY_TRANSACTION verb xid flag, protocol.md 2.13) on H2's two-phase commit.
	 * END and FORGET need nothing; after COMMIT/ROLLBACK TRANSACTION of its own branch the
	 * session still ends its own transaction, or H2 keeps the closed one.
	 */
	private void xa(String c, Block b) throws SQLException, IOException
	{
		Matcher m = XA.matcher(c);
		if (!m.matches())
			throw new SQLException("UNSUPPORTED: " + c);
		String verb = m.group(1).toUpperCase(Locale.ROOT), xid = m.group(2);
		Statement st = conn.createStatement();
		try {
			if (verb.equals("START")) {
				branch = xid;
			} else if (verb.equals("PREPARE")) {
				st.execute("PREPARE COMMIT " + xid);
				branch = xid;
			} else if (verb.equals("COMMIT") || verb.equals("ROLLBACK")) {
				// COMMIT TRANSACTION xid or ROLLBACK TRANSACTION xid if in doubt, whoever prepared it
				boolean own = xid != null && xid.equals(branch), doubt;
				PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM INFORMATION_SCHEMA.IN_DOUBT WHERE TRANSACTION_NAME = ?");
				try {
					ps.setString(1, xid);
					doubt = ps.executeQuery().next();
				} finally {
					ps.close();
				}
				if (doubt)
					st.execute(verb + " TRANSACTION " + xid);
				else if (!own)
					throw new SQLException("TRANSACTION " + xid + " IS NOT FOUND");
				if (own) {
					branch = null;
					if (verb.equals("COMMIT"))
						conn.commit();
					else
						conn.rollback();
				}
			} else if (verb.equals("RECOVER")) {
				execute(st, "SELECT TRANSACTION_NAME AS XID FROM INFORMATION_SCHEMA.IN_DOUBT", b, null, false);
			} else if (!verb.equals("END") && !verb.equals("FORGET")) {
				throw new SQLException("UNSUPPORTED: " + c);
			}
		} finally {
			st.close();
		}
	}

	private Named statement(String s) throws SQLException
	{
		Named n = named.get(s);
		if (n == null)
			throw new SQLException("STATEMENT " + s + " IS NOT PREPARED");
		return n;
	}

	/**
	 * The cursor of a tag; an unknown tag takes the pending cursor.
	 */
	private Cursor cursor(String tag)
	{
		Cursor c = cursors.get(tag);
		if (c == null && pending != null) {
			c = pending;
			pending = null;
			cursors.put(tag, c);
		}
		return c;
	}

	/**
	 * EX name args: the LOB parameter sections, else a CALL.
	 */
	private void ex(String name, String args, Block b, String tag, boolean open) throws SQLException, IOException
	{
		String n = name.toUpperCase(Locale.ROOT);
		if (n.equals("EDABS")) {
			byte[] section = NGCrypt.ascii2Hex(args.trim().getBytes(StandardCharsets.ISO_8859_1));
			blob.write(section, 0, section.length);
		} else if (n.equals("EDABE")) {
			lobs.add(blob.toByteArray());
			blob.reset();
		} else if (n.equals("EDACS")) {
			clob.append(args);
		} else if (n.equals("EDACL")) {
			clob.append(args, args.indexOf('A') + 1, args.lastIndexOf('A'));
		} else if (n.equals("EDACE")) {
			lobs.add(clob.toString());
			clob.setLength(0);
		} else if (n.equals("EDABK") || n.equals("EDACK")) {
			lobs.clear();
		} else {
			List<String> values = split(args);
			StringBuilder sql = new StringBuilder("CALL ").append(name).append('(');
			for (int i = 0; i < values.size(); i++)
				sql.append(i > 0 ? ", ?" : "?");
			PreparedStatement ps = conn.prepareStatement(sql.append(')').toString());
			try {
				for (int i = 0; i < values.size(); i++)
					set(ps, i + 1, values.get(i), "");
				execute(ps, null, b, tag, open);
			} finally {
				ps.close();
			}
		}
	}

	/**
	 * Sets a parameter from a value of USING or EX: NULL, a number, a quoted text, a LOB, or text.
	 */
	private void set(PreparedStatement ps, int i, String value, String type) throws SQLException
	{
		String t = value.trim();
		String u = t.startsWith("'") ? t.substring(1, t.length() > 1 && t.endsWith("'") ? t.length() - 1 : t.length()).replace("''", "'") : t;
		if (t.equalsIgnoreCase("NULL")) {
			ps.setNull(i, Types.NULL);
		} else if (u.matches("LOB\\d{13}")) {
			Object lob = lobs.poll();
			if (lob instanceof byte[])
				ps.setBytes(i, (byte[]) lob);
			else
				ps.setString(i, (String) lob);
		} else if (type.toUpperCase(Locale.ROOT).startsWith("U(")) {
			ps.setBytes(i, NGCrypt.ascii2Hex(u.getBytes(StandardCharsets.ISO_8859_1)));
		} else if (t.equals(u) && NUMBER.matcher(t).matches()) {
			ps.setBigDecimal(i, new BigDecimal(t));
		} else {
			ps.setString(i, u);
		}
	}

	/**
	 * Runs a statement (sql null: a prepared one) and answers its result.
	 */
	private void execute(Statement st, String sql, Block b, String tag, boolean open) throws SQLException, IOException
	{
		st.setMaxRows(b.maxRows);
		running = st;
		try {
			if (sql == null ? ((PreparedStatement) st).execute() : st.execute(sql))
				answer(st.getResultSet(), b, tag, open);
			else
				link.signal("MS (FOC1364) ROWS AFFECTED: " + st.getUpdateCount() + "/");
		} finally {
			running = null;
		}
	}

	/**
	 * Answers a result set: MB, descriptors, ME, then AB, rows, AE, or a cursor
	 * (OPEN, or a LOB column: one row now, the rest by FETCH).
	 */
	private void answer(ResultSet rs, Block b, String tag, boolean open) throws SQLException, IOException
	{
		if (!b.format.equals("ALPHA")) {
			report(rs, b.format.equals("HTML"));
			return;
		}
		Cursor c = read(rs);
		link.signal("MB");
		for (String d : c.descriptors)
			link.message(d);
		link.signal("ME");
		if (!open)
			rows(c, c.lob ? 1 : c.rows.size());
		if (open || c.lob) {
			if (tag == null)
				pending = c;
			else
				cursors.put(tag, c);
		}
	}

	/**
	 * Answers a result set as a raw report: HB, a line of labels, a line per row, HE.
	 */
	private void report(ResultSet rs, boolean html) throws SQLException, IOException
	{
		ResultSetMetaData md = rs.getMetaData();
		String[] f = new String[md.getColumnCount()];
		List<String> lines = new ArrayList<String>();
		for (int k = 0; k < f.length; k++)
			f[k] = md.getColumnLabel(k + 1);
		lines.add(line(f, html ? "TH" : null));
		while (rs.next()) {
			for (int k = 0; k < f.length; k++) {
				String v = rs.getString(k + 1);
				f[k] = v == null ? "" : v;
			}
			lines.add(line(f, html ? "TD" : null));
		}
		link.signal("HB");
		if (html)
			link.message("<TABLE>");
		for (String s : lines)
			link.message(s);
		if (html)
			link.message("</TABLE>");
		link.signal("HE");
	}

	private static String line(String[] f, String cell)
	{
		StringBuilder s = new StringBuilder();
		for (int k = 0; k < f.length; k++) {
			if (cell == null)
				s.append(k > 0 ? "\t" : "").append(f[k]);
			else
				s.append('<').append(cell).append('>')
					.append(f[k].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(cell).append('>');
		}
		return cell == null ? s.toString() : "<TR>" + s + "</TR>";
	}

	/**
	 * Reads a result set: the columns (protocol.md 2.6) and all rows.
	 */
	private Cursor read(ResultSet rs) throws SQLException, IOException
	{
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		Cursor c = new Cursor();
		c.kinds = new char[n];
		c.widths = new int[n];
		c.descriptors = new String[n];
		for (int k = 0; k < n; k++)
			c.kinds[k] = kind(md.getColumnType(k + 1));
		while (rs.next()) {
			Object[] r = new Object[n];
			for (int k = 0; k < n; k++)
				r[k] = value(rs, k + 1, c.kinds[k]);
			c.rows.add(r);
		}
		for (int k = 0; k < n; k++) {
			int p = md.getPrecision(k + 1), s = md.getScale(k + 1), longest = 1, w;
			boolean nullable = md.isNullable(k + 1) != ResultSetMetaData.columnNoNulls;
			for (Object[] r : c.rows) {
				nullable |= r[k] == null;	// H2 calls the columns of an outer join NOT NULL
				if (r[k] instanceof String)
					longest = Math.max(longest, ((String) r[k]).length());
			}
			String usage, actual;
			switch (c.kinds[k]) {
			case 'A':
			case 'V':
				w = Math.max(p <= LIMIT_WIDTH ? p : 0, longest);
				usage = actual = "A" + w + (c.kinds[k] == 'V' ? "V" : "");
				break;
			case 'U':
				w = Math.max(p <= LIMIT_WIDTH ? p : 0, longest / 2);
				usage = actual = "U" + w;
				break;
			case 'I':
				w = 11;
				usage = "I11";
				actual = "I4";
				break;
			case 'L':
				w = 20;
				usage = "P20";
				actual = "P10";
				break;
			case 'P':
				w = Math.max(p <= 38 ? p + (s > 0 ? 2 : 1) : 0, longest);
				usage = "P" + w + (s > 0 ? "." + s : "");
				actual = "P8";
				break;
			case 'D':
				w = Math.max(25, longest);
				usage = "D" + w;
				actual = "D8";
				break;
			case 'F':
				w = Math.max(15, longest);
				usage = "F" + w;
				actual = "F4";
				break;
			case 'Y':
				w = 8;
				usage = "YYMD";
				actual = "A8";
				break;
			case 'H':
				w = 6;
				usage = "HHIS";
				actual = "A6";
				break;
			case 'T':
				w = 14 + Math.min(Math.max(s, 0), 9);
				usage = "HYYMDS";
				actual = "A" + w;
				break;
			default:
				w = 16;
				usage = actual = c.kinds[k] == 'B' ? "BLOB" : "CLOB";
				c.lob = true;
			}
			String label = md.getColumnLabel(k + 1);
			if (label.indexOf(',') >= 0)
				label = "C" + (k + 1);
			c.widths[k] = w;
			c.descriptors[k] = "FIELDNAME=" + label + "," + label + "," + usage + "," + actual + ","
				+ (nullable ? "MISSING=ON,$" : "$");
		}
		return c;
	}

	private static char kind(int type)
	{
		switch (type) {
		case Types.CHAR:
		case Types.NCHAR:
			return 'A';
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BOOLEAN:
		case Types.BIT:
			return 'I';
		case Types.BIGINT:
			return 'L';
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 'P';
		case Types.DOUBLE:
		case Types.FLOAT:
			return 'D';
		case Types.REAL:
			return 'F';
		case Types.DATE:
			return 'Y';
		case Types.TIME:
			return 'H';
		case Types.TIMESTAMP:
			return 'T';
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return 'U';
		case Types.BLOB:
			return 'B';
		case Types.CLOB:
		case Types.NCLOB:
			return 'C';
		default:
			return 'V';
		}
	}

	/**
	 * A field as text (not yet padded), a LOB as bytes, or null.
	 */
	private Object value(ResultSet rs, int k, char kind) throws SQLException, IOException
	{
		Object o = rs.getObject(k);
		if (o == null)
			return null;
		switch (kind) {
		case 'I':
		case 'L':
			return o instanceof Boolean ? ((Boolean) o ? "1" : "0") : o.toString();
		case 'P':
			return rs.getBigDecimal(k).toPlainString();
		case 'D':
			return Double.toString(rs.getDouble(k));
		case 'F':
			return Float.toString(rs.getFloat(k));
		case 'Y':
			LocalDate d = rs.getObject(k, LocalDate.class);
			return String.format("%04d%02d%02d", d.getYear(), d.getMonthValue(), d.getDayOfMonth());
		case 'H':
			LocalTime t = rs.getObject(k, LocalTime.class);
			return String.format("%02d%02d%02d", t.getHour(), t.getMinute(), t.getSecond());
		case 'T':
			LocalDateTime ts = rs.getObject(k, LocalDateTime.class);
			return String.format("%04d%02d%02d%02d%02d%02d%09d", ts.getYear(), ts.getMonthValue(), ts.getDayOfMonth(),
				ts.getHour(), ts.getMinute(), ts.getSecond(), ts.getNano());
		case 'U':
			return new String(NGCrypt.hex2Ascii(rs.getBytes(k)), StandardCharsets.ISO_8859_1);
		case 'B':
			return rs.getBytes(k);
		case 'C':
			return rs.getString(k).getBytes(link.encoding());
		default:
			return rs.getString(k);
		}
	}

	/** AB, the next k rows of the cursor (none without one), AE. */
	private void rows(Cursor c, int k) throws IOException
	{
		link.signal("AB");
		for (; c != null && k > 0 && c.next < c.rows.size(); k--) {
			c.current = c.next++;
			c.lobPos = 0;
			link.message(row(c, c.rows.get(c.current)));
		}
		link.signal("AE");
	}

	/**
	 * A row: its fields in column order, each of its fixed width (protocol.md 2.6).
	 */
	private byte[] row(Cursor c, Object[] r) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int k = 0; k < r.length; k++) {
			Object v = r[k];
			int w = c.widths[k];
			switch (c.kinds[k]) {
			case 'V':
				out.write(pad(v == null ? "000000" : String.format("%06d", ((String) v).length()), 6));
				// fall through: the text as for A
			case 'A':
				out.write(pad(v == null ? ". " : (String) v, utf8 ? 3 * w : w));
				break;
			case 'U':
				out.write(pad(v == null ? ". " : (String) v, 2 * w));
				break;
			case 'Y':
			case 'H':
			case 'T':
				out.write(pad(v == null ? "" : ((String) v).substring(0, w), w));
				break;
			case 'B':
			case 'C':
				out.write(pad(v == null ? "    . " : String.format("%16d", ((byte[]) v).length), 16));
				break;
			default:
				out.write(pad(String.format("%" + w + "s", v == null ? "." : v), w));
			}
		}
		return out.toByteArray();
	}

	/** Text in the client's encoding, blank-padded or cut to n bytes. */
	private byte[] pad(String s, int n) throws IOException
	{
		byte[] b = s.getBytes(link.encoding());
		byte[] out = Arrays.copyOf(b, n);
		Arrays.fill(out, Math.min(b.length, n), n, blank);
		return out;
	}

	/**
	 * COLFETCH: AB, the next section of a LOB of the current row (blim bytes, the
	 * last one shorter), AE.
	 */
	private void colfetch(Cursor c, int col, int blim) throws IOException
	{
		byte[] section = new byte[0];
		if (c != null) {
			if (col != c.lobCol) {
				c.lobCol = col;
				c.lobPos = 0;
			}
			Object v = c.current >= 0 && col >= 1 && col <= c.kinds.length ? c.rows.get(c.current)[col - 1] : null;
			byte[] lob = v instanceof byte[] ? (byte[]) v : new byte[0];
			section = Arrays.copyOfRange(lob, Math.min(c.lobPos, lob.length), Math.min(c.lobPos + blim, lob.length));
			c.lobPos = section.length == blim ? c.lobPos + blim : 0;
		}
		link.signal("AB");
		link.message(section);
		link.signal("AE");
	}

	/**
	 * The MS signal of an H2 error (protocol.md 2.7).
	 */
	private static String ms(SQLException e)
	{
		String text = e.getMessage();
		int code = e.getErrorCode(), a = text.indexOf('"'), z = text.indexOf('"', a + 1);
		if ((code == 42102 || code == 42104) && a >= 0 && z > a)
			return "MS (FOC14009) TABLE " + text.substring(a + 1, z) + " IS NOT FOUND";
		String state = e.getSQLState() == null ? "" : e.getSQLState();
		return "MS (FOC" + (code == 42122 ? 14010 : state.startsWith("23") ? 14102 : 14000) + ") " + text;
	}

	/** Splits on commas outside quotes and parentheses. */
	private static List<String> split(String text)
	{
		return split(text, ',');
	}

	/** Splits on a separator outside quotes, $$ bodies and parentheses. */
	private static List<String> split(String text, char sep)
	{
		List<String> out = new ArrayList<String>();
		if (text.trim().length() == 0)
			return out;
		boolean quoted = false, dollar = false;
		int depth = 0, from = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\'' && !dollar)
				quoted = !quoted;
			else if (!quoted && text.startsWith("$$", i))
				dollar = !dollar;
			else if (!quoted && ch == '(')
				depth++;
			else if (!quoted && ch == ')')
				depth--;
			else if (!quoted && !dollar && depth == 0 && ch == sep) {
				out.add(text.substring(from, i));
				from = i + 1;
			}
		}
		out.add(text.substring(from));
		return out;
	}

	private static String rtrim(String s)
	{
		int n = s.length();
		while (n > 0 && s.charAt(n - 1) <= ' ')
			n--;
		return s.substring(0, n);
	}
}
