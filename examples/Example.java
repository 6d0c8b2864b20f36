import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The driver in short: connects to the server (or the stand-in of the README),
 * creates a table, inserts rows, queries them and prints them.
 * Run: java -cp target/jlink.jar examples/Example.java [host:port]
 */
public class Example {

	public static void main(String[] args) throws Exception {
		String server = args.length > 0 ? args[0] : "localhost:8100";
		Class.forName("ibi.jdbc.EdaDriver");
		try (Connection c = DriverManager.getConnection("jdbc:eda://" + server + ";SERVER=EDASERVE", "scott", "tiger")) {
			Statement s = c.createStatement();
			s.executeUpdate("CREATE TABLE EXAMPLE (ID INTEGER, NAME VARCHAR(20), PRICE DECIMAL(7,2))");
			PreparedStatement insert = c.prepareStatement("INSERT INTO EXAMPLE VALUES (?, ?, ?)");
			String[] names = { "tea", "coffee", "cocoa" };
			for (int i = 0; i < names.length; i++) {
				insert.setInt(1, i + 1);
				insert.setString(2, names[i]);
				insert.setBigDecimal(3, new BigDecimal(2.5 + i).setScale(2));
				insert.executeUpdate();
			}
			ResultSet r = s.executeQuery("SELECT ID, NAME, PRICE FROM EXAMPLE ORDER BY ID");
			while (r.next())
				System.out.println(r.getInt("ID") + " " + r.getString("NAME") + " " + r.getBigDecimal("PRICE"));
			s.executeUpdate("DROP TABLE EXAMPLE");
		}
	}
}
