-- Part of the stand-in for the data server: demo data for the README's examples
-- (script=stubs/demo.sql in stubs/standin.properties).
CREATE TABLE DEMO_ORDERS (ID INT PRIMARY KEY, CUSTOMER VARCHAR(20), ITEM VARCHAR(20), QTY INT);
INSERT INTO DEMO_ORDERS VALUES (1, 'SMITH', 'PEN', 10), (2, 'JONES', 'INK', 2), (3, 'SMITH', 'PAPER', 500);
-- a procedure for EX DEMO_ORDERS_OF customer
CREATE ALIAS DEMO_ORDERS_OF AS $$
java.sql.ResultSet ordersOf(java.sql.Connection c, String customer) throws java.sql.SQLException {
    java.sql.PreparedStatement p = c.prepareStatement("SELECT * FROM DEMO_ORDERS WHERE CUSTOMER = ?");
    p.setString(1, customer);
    return p.executeQuery();
}
$$;
