/*
 * Runs both XmlFilter.filter forms, with and without an encoding, using an EventFilter that drops
 * comments, and checks the written text and the counts passed to the callback.
 */
package gallanex.prettyprint

import org.junit.Test

import javax.xml.stream.EventFilter
import javax.xml.stream.XMLOutputFactory
import javax.xml.stream.events.XMLEvent

class XmlFilterTest {

    @Test
    void filterWithOwnEventFilterInBothForms() {
        EventFilter noComments = { XMLEvent e -> !(e.eventType == XMLEvent.COMMENT) } as EventFilter
        String xml = '<a> <!-- drop --><b>t</b></a>'
        [{ r, w, t -> new XmlFilter().filter(r, w, noComments, t) },
         { r, w, t -> new XmlFilter().filter(r, w, noComments, t, 'UTF-8') }].each { Closure form ->
            StringWriter out = new StringWriter()
            List counts = []
            form(new StringReader(xml), XMLOutputFactory.newInstance().createXMLEventWriter(out),
                    { int count, XMLEvent e -> counts << count })
            // The result keeps the source whitespace as given, with no indenting.
            assert out.toString() == '<?xml version="1.0" ?><a> <b>t</b></a>'
            // The test expects counts 1 to 8, one per event that is written.
            assert counts == 1..8
        }
    }
}
