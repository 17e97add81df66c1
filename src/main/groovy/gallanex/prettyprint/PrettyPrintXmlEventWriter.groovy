/*
 * Pretty-prints an XML event stream by wrapping another XMLEventWriter and inserting newline and
 * space character events before chosen tags. The add(XMLEvent) path tracks element depth and
 * whether the last event was a start tag or text. Those flags decide whether an end tag gets its
 * own indented line. All other calls pass unchanged to the wrapped writer.
 */
package gallanex.prettyprint

import javax.xml.namespace.NamespaceContext
import javax.xml.stream.XMLEventFactory
import javax.xml.stream.XMLEventReader
import javax.xml.stream.XMLEventWriter
import javax.xml.stream.XMLStreamException
import javax.xml.stream.events.Characters
import javax.xml.stream.events.XMLEvent

class PrettyPrintXmlEventWriter implements XMLEventWriter {
    private XMLEventWriter writer
    private int depth
    private boolean previousEventWasCharacters = false
    private boolean previousEventWasStart = false

    public PrettyPrintXmlEventWriter(XMLEventWriter writer) {
        this.writer = writer
    }

    @Override
    public void flush() throws XMLStreamException {
        writer.flush()
    }

    @Override
    public void close() throws XMLStreamException {
        writer.close()
    }

    @Override
    public void add(XMLEvent event) throws XMLStreamException {
        if (event.isStartElement()) {
            previousEventWasStart = true
            this.addIndent()
            // Depth rises after the start tag's indent, so a tag sits at its parent's level and
            // its children one step deeper.
            ++this.depth
        }

        if (event.isEndElement()) {
            // Lowering depth before indenting lines the closing tag up with its opening tag, while
            // an empty element or one holding text closes on the same line.
            --this.depth
            // Only indent a closing tag that follows another closing tag
            if (!previousEventWasCharacters && !previousEventWasStart) {
                addIndent()
            }

            previousEventWasCharacters = false
            previousEventWasStart = false
        }

        if (event.isCharacters()) {
            previousEventWasCharacters = true
        }
        writer.add(event)
    }

    private void addIndent() throws XMLStreamException {
        // Writes one newline, then depth copies of three spaces, so depth 2 gives a newline plus
        // six spaces.
        XMLEventFactory factory = XMLEventFactory.newInstance()
        Characters newline = factory.createCharacters("\n")
        writer.add(newline)
        Characters space = factory.createCharacters("   ")

        for (int i = 0; i < this.depth; ++i) {
            writer.add(space)
        }
    }


    public void add(XMLEventReader reader) throws XMLStreamException {
        // Events read here go through the single-event add, so they are indented and tracked
        // like single events.
        while (reader.hasNext()) {
            add(reader.nextEvent())
        }
    }

    public String getPrefix(String uri) throws XMLStreamException {
        return writer.getPrefix(uri)
    }

    public void setPrefix(String prefix, String uri) throws XMLStreamException {
        writer.setPrefix(prefix, uri)
    }

    public void setDefaultNamespace(String uri) throws XMLStreamException {
        writer.setDefaultNamespace(uri)
    }

    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
        writer.setNamespaceContext(context)
    }

    public NamespaceContext getNamespaceContext() {
        return writer.getNamespaceContext()
    }
}
