/*
 * The JDBC store on an in-memory H2 database loaded with the schema that ships with the component,
 * reached through RepoPool as the component's kernel builds it.
 */
package telnolor.workgroupqueues.data.jdbc;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import telnolor.component.DSLBeanConfigurator;
import telnolor.db.beans.DataSourceBean;
import telnolor.eventbus.EventBusFactory;
import telnolor.kernel.DefaultTypesConverter;
import telnolor.kernel.core.Kernel;
import telnolor.workgroupqueues.WorkgroupQueuesComponent;
import telnolor.workgroupqueues.data.RepoPool;
import telnolor.workgroupqueues.data.Store;
import telnolor.workgroupqueues.data.WorkgroupQueueEntity;
import telnolor.xmpp.jid.BareJID;

/**
 * The kernel is built in the order the component needs: converter, configurator with its
 * properties, event bus, data source, then the component bean "wg".
 */
public class JDBCWorkgroupQueuesRepositoryTest {

	@Test
	public void storesQueues() throws Exception {
		Kernel kernel = new Kernel();
		kernel.registerBean(DefaultTypesConverter.class).exportable().exec();
		kernel.registerBean("defaultBeanConfigurator").asClass(DSLBeanConfigurator.class).exportable().exec();
		kernel.getInstance(DSLBeanConfigurator.class).setProperties(new HashMap<>(Map.of("dataSource/default/uri",
				"jdbc:h2:mem:wg;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:workgroup-queues-schema.sql'")));
		kernel.registerBean("eventBus").asInstance(EventBusFactory.getInstance()).exportable().exec();
		kernel.registerBean("dataSource").asClass(DataSourceBean.class).exportable().exec();
		kernel.registerBean("wg").asClass(WorkgroupQueuesComponent.class).exec();
		// Fetching "wg" creates the component and fills its own kernel, which is where the Store
		// is set up.
		kernel.getInstance("wg");

		// The component's kernel is reached as "wg#KERNEL" in the outer kernel, and the Store is
		// looked up there by type.
		Store store = ((Kernel) kernel.getInstance("wg#KERNEL")).getInstance(Store.class);
		Assert.assertTrue(store instanceof RepoPool);

		WorkgroupQueueEntity support = new WorkgroupQueueEntity(BareJID.bareJIDInstance("support@workgroup.example.com"));
		support.setDescription("Support desk");
		support.setMucDomain("muc.example.com");
		// Two agents in a fixed order: the assertArrayEquals below also checks that the order is
		// kept.
		support.setAgents(new BareJID[]{BareJID.bareJIDInstance("alice@example.com"),
										BareJID.bareJIDInstance("bob@example.com")});
		support.setCreationDate(new Date());
		support.setCreatorJid(BareJID.bareJIDInstance("admin@example.com"));
		store.addWorkgroupQueue(support);
		// No agents and no MUC domain: both read back unset.
		WorkgroupQueueEntity sales = new WorkgroupQueueEntity(BareJID.bareJIDInstance("sales@workgroup.example.com"));
		sales.setCreationDate(new Date());
		sales.setCreatorJid(BareJID.bareJIDInstance("admin@example.com"));
		store.addWorkgroupQueue(sales);

		WorkgroupQueueEntity read = store.getWorkgroupQueue(support.getJid());
		Assert.assertEquals("Support desk", read.getDescription());
		Assert.assertEquals("muc.example.com", read.getMucDomain());
		Assert.assertArrayEquals(support.getAgents(), read.getAgents());
		Assert.assertEquals(support.getCreatorJid(), read.getCreatorJid());
		read = store.getWorkgroupQueue(sales.getJid());
		Assert.assertNull(read.getAgents());
		Assert.assertNull(read.getMucDomain());

		// The count holds only while no other test in the same JVM writes to the database named
		// wg, since DB_CLOSE_DELAY=-1 keeps it alive.
		Assert.assertEquals(2, store.getWorkgroupQueues().size());
		// A JID with no stored queue gives null, not an exception.
		Assert.assertNull(store.getWorkgroupQueue(BareJID.bareJIDInstance("nosuch@workgroup.example.com")));
	}
}
