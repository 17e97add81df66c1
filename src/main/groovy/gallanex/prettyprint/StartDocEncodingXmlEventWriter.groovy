/*
 * Wraps another StAX event writer and forwards each call to it unchanged, except that a
 * start-document event given to add, singly or from a reader, is rebuilt to declare this object's
 * encoding. Flushing, closing and namespace calls pass straight through to the wrapped writer.
 */
package gallanex.prettyprint

import javax.xml.namespace.NamespaceContext
import javax.xml.stream.XMLEventFactory
import javax.xml.stream.XMLEventReader
import javax.xml.stream.XMLEventWriter
import javax.xml.stream.XMLStreamException
import javax.xml.stream.events.XMLEvent

class StartDocEncodingXmlEventWriter implements XMLEventWriter {
    private XMLEventWriter writer
    private int depth
    private boolean previousEventWasCharacters = false
    private boolean previousEventWasStart = false
    String encoding

    /**
     * Encoding defaults to UTF-8; it only labels the declaration and does not change how the
     * wrapped writer encodes its output.
     */
    StartDocEncodingXmlEventWriter(XMLEventWriter writer, String encoding = 'UTF-8') {
        this.writer = writer
        this.encoding = encoding
    }

    public void flush() throws XMLStreamException {
        writer.flush()
    }

    public void close() throws XMLStreamException {
        writer.close()
    }

    public void add(XMLEvent event) throws XMLStreamException {
        // Replace the start document event with one that declares the configured encoding
        if(event.isStartDocument()) {
            // Only the encoding goes to the factory, so any version or standalone value on the
            // incoming event is dropped.
            event = XMLEventFactory.newInstance().createStartDocument(encoding)
        } 
        writer.add(event)
    }

    public void add(XMLEventReader reader) throws XMLStreamException {
        while(reader.hasNext()) {
            // Events read here go through the single-event add, so a start-document event from
            // the reader also declares this object's encoding.
            add(reader.nextEvent())
        }
    }

    public String getPrefix(String uri) throws XMLStreamException {
        writer.getPrefix(uri)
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
        writer.getNamespaceContext()
    }
}
