/*
 * Holds the id and display name of the workgroup database schema.
 */
package telnolor.workgroupqueues.data.jdbc;

public class Schema {

	public static final String WORKGROUP_SCHEMA_ID = "workgroup";
	public static final String WORKGROUP_SCHEMA_NAME = "Telnolor Workgroup Queues Component";

}
