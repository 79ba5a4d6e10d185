/*
 * Checks that TransactionDataSource holds statements in one transaction until commit or rollback,
 * and that it serves a new transaction after close. It uses an in-memory H2 database and watches
 * it through a separate plain connection.
 */
package net.quavenor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class TransactionDataSourceTest {

	@Test
	public void workWaitsForCommitOrRollbackAndCloseServesTheNextTransaction() throws Exception {
		JdbcDataSource h2 = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive when connections close.
		h2.setURL("jdbc:h2:mem:tds;DB_CLOSE_DELAY=-1");
		Connection plain = h2.getConnection();
		plain.createStatement().execute("create table item (id int)");
		TransactionDataSource tds = new TransactionDataSource(h2);
		String insert = "insert into item values (?)";

		insert(tds, insert, 1);
		// Before commit the insert is invisible to the plain connection.
		assertEquals(0, count(plain));
		tds.transactionRollback();
		tds.close();
		assertEquals(0, count(plain));

		insert(tds, insert, 2);
		// commits here and returns true; the next insert works without a close in between.
		assertTrue(tds.transactionCommitOrRollback());
		assertEquals(1, count(plain));

		insert(tds, insert, 3);
		tds.transactionCommit();
		tds.close();
		// Two rows, ids 2 and 3; id 1 was rolled back.
		assertEquals(2, count(plain));
	}

	private static void insert(TransactionDataSource tds, String sql, int id) throws Exception {
		// Statements come from the data source itself, which ties them to its current transaction.
		PreparedStatement pst = tds.prepareStatement(sql);
		pst.setInt(1, id);
		pst.executeUpdate();
	}

	private static int count(Connection connection) throws Exception {
		ResultSet rs = connection.createStatement().executeQuery("select count(*) from item");
		rs.next();
		return rs.getInt(1);
	}
}
