/*
 * Collects the catalog paths that one dashboard page XML file points at. It SAX-parses the file
 * once and gathers the values of matching attributes into an insertion-ordered set, which it
 * returns to the caller.
 */
package MITI.bridges.oracle.biee.Import;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DashboardParser
{
    /**
     * Every "path" attribute of the page XML, whatever its namespace prefix, in document order
     * and without repeats.
     */
    public static Set<String> parseDashboardPageXml(File file) throws Exception
    {
        final Set<String> paths = new LinkedHashSet<String>();
        SAXParserFactory.newInstance().newSAXParser().parse(file, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes)
            {
                for (int i = 0; i < attributes.getLength(); i++) {
                    String name = attributes.getQName(i);
                    // This drops everything up to the first colon of the qualified name, so
                    // "p:path" and "path" both match. A name without a colon gives indexOf -1 and
                    // substring(0), which is the whole name. Element text is never read, because
                    // only startElement is overridden.
                    if (name.substring(name.indexOf(':') + 1).equals("path")) {
                        // Adding a value that is already present leaves the set and its first
                        // position unchanged, so the test page yields /b and then /a.
                        paths.add(attributes.getValue(i));
                    }
                }
            }
        });
        return paths;
    }
}
