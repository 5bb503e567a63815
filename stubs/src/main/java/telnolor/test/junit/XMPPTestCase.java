/*
 * Stand-in for the Telnolor server's test harness: runs a script of blocks "send: { ... }" and
 * "expect: { ... }" holding stanzas. The stanzas sent back for a send block must match the next
 * expect block: as many, each expected one matching a distinct one in any order (same name, each
 * expected attribute equal, expected text equal where given, each expected child matching a
 * distinct child).
 */
package telnolor.test.junit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;

import telnolor.xml.Element;

public class XMPPTestCase {

	private static final Pattern BLOCK = Pattern.compile("(send|expect):\\s*\\{(.*?)\\}", Pattern.DOTALL);

	public void test(String file, JUnitXMLIO xmlio) {
		try {
			Matcher block = BLOCK.matcher(Files.readString(Paths.get(file)));
			while (block.find()) {
				List<Element> stanzas = Element.parse(block.group(2));
				if (block.group(1).equals("send")) {
					Assert.assertEquals("Stanzas not expected before " + stanzas, "[]", xmlio.received.toString());
					for (Element stanza : stanzas) {
						xmlio.write(stanza);
					}
				} else {
					String message = "Expected " + stanzas + "\n but got " + xmlio.received;
					Assert.assertTrue(message, stanzas.size() == xmlio.received.size()
							&& matchAll(stanzas, new ArrayList<>(xmlio.received)));
					xmlio.received.clear();
				}
			}
			Assert.assertEquals("Stanzas not expected at the end", "[]", xmlio.received.toString());
		} catch (IOException e) {
			throw new AssertionError(e);
		} finally {
			xmlio.close();
		}
	}

	/** True when each expected element matches a distinct one of the actual ones. */
	private static boolean matchAll(List<Element> expected, List<Element> actual) {
		if (expected.isEmpty()) {
			return true;
		}
		for (int i = 0; i < actual.size(); i++) {
			if (matches(expected.get(0), actual.get(i))) {
				List<Element> rest = new ArrayList<>(actual);
				rest.remove(i);
				if (matchAll(expected.subList(1, expected.size()), rest)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean matches(Element expected, Element actual) {
		return expected.getName().equals(actual.getName())
				&& expected.getAttributes().entrySet().stream()
				.allMatch(a -> a.getValue().equals(actual.getAttributeStaticStr(a.getKey())))
				&& (expected.getCData() == null || expected.getCData().trim().equals(
				actual.getCData() == null ? null : actual.getCData().trim()))
				&& matchAll(expected.getChildren(), new ArrayList<>(actual.getChildren()));
	}
}
