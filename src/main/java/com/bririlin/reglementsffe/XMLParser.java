package com.bririlin.reglementsffe;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fetches the XML feed and reads its items. A failed download or parse gives null, which the
 * callers treat as an empty list.
 */
public class XMLParser {

    /**
     * Returns the body fetched from the URL as UTF-8 text, or null when the request fails.
     */
    public String getXmlFromUrl(String url) {
        try (InputStream input = new URL(url).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            // read may fill only part of the buffer, so only the first count bytes are copied; -1
            // marks the end of the stream.
            while ((count = input.read(data)) != -1) {
                body.write(data, 0, count);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("XMLParser", "Download failed: " + url, e);
            return null;
        }
    }

    /**
     * Parses the XML text into a DOM document, or returns null when there is none or it is not
     * well formed.
     */
    public Document getDomElement(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.e("XMLParser", "Parse failed", e);
            return null;
        }
    }

    /**
     * Returns the text of the item's first child element with that name, or "" when it has none.
     */
    public String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        // getElementsByTagName matches descendants at any depth, in document order, not only
        // direct children. An element that is present but empty also gives "".
        return n.getLength() > 0 ? n.item(0).getTextContent() : "";
    }
}
