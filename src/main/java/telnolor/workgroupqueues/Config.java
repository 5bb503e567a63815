/*
 * Holds the component's two configuration values, the default MUC domain offered in the
 * queue-creation form and the invite bot JID, filled through the ConfigField aliases.
 */
package telnolor.workgroupqueues;

import telnolor.kernel.beans.Bean;
import telnolor.kernel.beans.config.ConfigField;
import telnolor.xmpp.jid.JID;

@Bean(name = "config", parent = WorkgroupQueuesComponent.class, active = true)
public class Config {

	/**
	 * Both constants serve as the alias of the matching field below.
	 */
	public static final String INVITE_BOT_KEY = "invite-bot-jid";
	public static final String DEFAULT_MUC_DOMAIN_KEY = "default-muc-domain";

	@ConfigField(desc = "Default MUC Component domain", alias = DEFAULT_MUC_DOMAIN_KEY)
	private String defaultMucDomain;

	@ConfigField(desc = "Invite bot JID", alias = INVITE_BOT_KEY)
	private JID inviteBotJID;

	public String getDefaultMucDomain() {
		return defaultMucDomain;
	}

	public void setDefaultMucDomain(String defaultMucDomain) {
		this.defaultMucDomain = defaultMucDomain;
	}

	public JID getInviteBotJID() {
		return inviteBotJID;
	}

	public void setInviteBotJID(JID inviteBotJID) {
		this.inviteBotJID = inviteBotJID;
	}

}
