/*
 * Checks through JDBC metadata whether a table exists, and creates a file_uploaded table with one
 * of two DDL variants. All three methods use the thread's connection. main only runs the existence
 * check for file_uploaded and discards the result.
 */
package delicacy.utils;

import delicacy.connection.ThreadConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class CheckTableAndCreate {
	private static final Logger __logger = Logger.getLogger(CheckTableAndCreate.class);
	
	public static void main(String[] args) {
		try {
			isTableExits("file_uploaded");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static boolean isTableExits(String tableName) throws Exception{
		Connection conn = ThreadConnection.getConnection().getConnection();
		DatabaseMetaData dbmd = conn.getMetaData();
		// Null catalog and schema search every catalog and schema. tableName is a pattern, so "_"
		// matches any single character, and any matching row makes the method return true.
		ResultSet rs = dbmd.getTables(null, null, tableName, null);
		int count = 0;
		while (rs.next()) {
			count++;
		}
		rs.close();
		if(count > 0) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * The id is a serial column, so the database generates it. The method returns true or throws
	 * if the DDL fails.
	 */
	public static boolean createFileUploadedTable() throws Exception{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE file_uploaded ( ");
		sb.append("file_uploaded_id serial primary key,");
		sb.append("full_file_name varchar(512) not null,");
		sb.append("upload_time timestamp(6) not null,");
		sb.append("upload_from varchar(64),");
		sb.append("update_url varchar(512),");
		sb.append("status int default 0,");
		sb.append("remark varchar(512))");
		Connection conn = ThreadConnection.getConnection().getConnection();
		try (Statement stmt = conn.createStatement()) {
			// try-with-resources closes the statement even when executeUpdate throws.
			stmt.executeUpdate(sb.toString());
		}
		return true;
	}
	
	/**
	 * Here the id is a plain int primary key with no generation, so each insert must supply its
	 * own id.
	 */
	public static boolean createFileUploadedMysql() throws Exception{
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE file_uploaded ( ");
		sb.append("file_uploaded_id int,");
		sb.append("full_file_name varchar(512) not null,");
		sb.append("upload_time timestamp(6) not null,");
		sb.append("upload_from varchar(64),");
		sb.append("update_url varchar(512),");
		sb.append("status int default 0,");
		sb.append("remark varchar(512), PRIMARY KEY (file_uploaded_id))");
		Connection conn = ThreadConnection.getConnection().getConnection();
		try (Statement stmt = conn.createStatement()) {
			stmt.executeUpdate(sb.toString());
		}
		return true;
	}
}
