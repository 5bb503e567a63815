-- Schema of the workgroup queues component: one row a queue, as JDBCWorkgroupQueuesRepository
-- writes and reads it. H2, PostgreSQL and MariaDB take it as it is.
CREATE TABLE IF NOT EXISTS tig_workgroup_queue (
	jid VARCHAR(255) NOT NULL PRIMARY KEY,
	description VARCHAR(1024),
	muc_domain VARCHAR(255),
	creation_date DATE,
	creator_jid VARCHAR(255),
	agents VARCHAR(4000)
);
