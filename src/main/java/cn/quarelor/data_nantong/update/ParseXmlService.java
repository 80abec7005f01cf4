/*
 * Turns a version-info XML stream into a map from each direct child of the root element to its
 * trimmed text. For example, a root holding version 12 and a url yields the keys version and url
 * with those texts.
 */
package cn.quarelor.data_nantong.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 解析版本信息的 XML：根元素下每个子元素的名称和文字，如 version、name、url
 */
public class ParseXmlService {

    public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // Depth 2 means a direct child of the root; deeper elements are skipped. nextText
            // needs text-only content, and a later child with the same name overwrites the earlier
            // one.
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                String name = parser.getName();
                map.put(name, parser.nextText().trim());
            }
            event = parser.next();
        }
        return map;
    }
}
