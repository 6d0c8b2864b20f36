import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.ResultSet;

import ibi.resource.CciConnectionSpec;
import ibi.resource.CciIndexedRecord;
import ibi.resource.CciInteractionSpec;
import ibi.resource.CciNoTxManagedConnectionFactory;

/**
 * Runs one CCI interaction without an application server: the resource
 * adapter in its non-managed mode, with its own connection manager.
 *
 * Arguments (all optional): url user password sql
 */
public class CciExample {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		CciConnectionSpec spec = new CciConnectionSpec();
		spec.setUrl(args.length > 0 ? args[0] : "jdbc:eda://localhost:8100;SERVER=EDASERVE");
		spec.setUser(args.length > 1 ? args[1] : "scott");
		spec.setPassword(args.length > 2 ? args[2] : "tiger");

		// createConnectionFactory() without a connection manager: the adapter uses its own
		ConnectionFactory cf = (ConnectionFactory) new CciNoTxManagedConnectionFactory().createConnectionFactory();
		System.out.println(cf.getMetaData().getAdapterName() + " " + cf.getMetaData().getAdapterVersion());
		Connection con = cf.getConnection(spec);

		// SQLEXEC: the first element of the input record is an SQL text
		CciInteractionSpec function = new CciInteractionSpec();
		function.setFunctionName("SQLEXEC");
		CciIndexedRecord input = new CciIndexedRecord();
		input.add(args.length > 3 ? args[3] : "SELECT 6 * 7 AS ANSWER, 'forty-two' AS NAME");
		Interaction interaction = con.createInteraction();
		ResultSet rs = (ResultSet) interaction.execute(function, input);

		int n = rs.getMetaData().getColumnCount();
		for (int i = 1; i <= n; i++)
			System.out.print((i > 1 ? "\t" : "") + rs.getMetaData().getColumnName(i).trim());
		System.out.println();
		while (rs.next()) {
			for (int i = 1; i <= n; i++)
				System.out.print((i > 1 ? "\t" : "") + rs.getObject(i));
			System.out.println();
		}
		interaction.close();
		con.close();
	}
}
