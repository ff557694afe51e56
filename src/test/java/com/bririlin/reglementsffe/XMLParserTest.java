/*
 * Robolectric tests of XMLParser's null-returning paths and getValue. An empty child element and
 * an absent one both read as "". A refused connection or an unclosed document both give no
 * Document.
 */
package com.bririlin.reglementsffe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {
    private final XMLParser parser = new XMLParser();

    @Test
    public void readsAnItemsChildrenAndAnAbsentOneAsEmpty() {
        // <type/> exists but is empty, and multi_discipline is absent. Both must read as "".
        Element item = (Element) parser.getDomElement("<items><item><title>CSO</title><type/></item></items>")
                .getElementsByTagName("item").item(0);
        assertEquals("CSO", parser.getValue(item, "title"));
        assertEquals("", parser.getValue(item, "type"));
        assertEquals("", parser.getValue(item, "multi_discipline"));
    }

    @Test
    public void unreachableUrlOrMalformedBodyGivesNoDocument() throws Exception {
        int port;
        // Binds a free port and closes it at once, so the download below most likely finds nothing
        // listening. getXmlFromUrl then gives null, and getDomElement(null) gives null.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertNull(parser.getDomElement(parser.getXmlFromUrl("http://127.0.0.1:" + port + "/feed")));
        // The tags are never closed, so parsing fails and null is returned.
        assertNull(parser.getDomElement("<items><item>"));
    }
}
