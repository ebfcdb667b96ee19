package RalvoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The JSON engine's parse and XPath, as the cloud drives read their replies. */
public class JsonXPathTest {
    @Test
    public void pathsWalkObjectsAndArraysOfAReply() {
        ComponentCore json = new ComponentCore(null, null);
        json.input("{\"total\":2,\"entries\":[{\"id\":\"7\",\"tags\":[],\"n\":{\"m\":[1,[2,3]]}},"
                + "{\"id\":\"8\",\"ok\":true,\"none\":null}],\"last\":\"x\\\"y\"}");
        json.setXPath("/json");
        assertEquals(3, json.getXChildrenList().size());
        json.setXPath("/json/entries");
        assertEquals(2, json.getXChildrenList().size());
        json.setXPath("/json/entries/[2]/id");
        assertEquals("\"8\"", json.getXText());
        json.setXPath("/json/entries/[1]/n/m/[2]/[1]");
        assertEquals("2", json.getXText());
        json.setXPath("/json/entries/[1]/tags");
        assertEquals(0, json.getXChildrenList().size());
        json.setXPath("/json/last");
        assertEquals("\"x\\\"y\"", json.getXText());
        try {
            json.setXPath("/json/entries/[3]/id");
            fail("no third entry");
        } catch (StatusException e) {
            assertEquals(10233, e.getCode());
        }
        try {
            json.input("{\"a\":1,}x");
            fail("not JSON");
        } catch (StatusException e) {
            assertEquals(10232, e.getCode());
        }
    }
}
