/*
 * Wraps another StAX event writer and rewrites XML as it streams through, replacing attribute
 * values and element text with whatever an Anonymizer returns for them. The add(XMLEvent) method
 * keeps a stack of open element names, so each value is anonymized together with its slash-joined
 * path and its enclosing element's name. Events must arrive in document order for that path to
 * stay correct. Flushing, closing and namespace handling are passed straight to the wrapped
 * writer.
 */
package gallanex.anonymize

import com.sun.xml.internal.stream.events.CharacterEvent

import javax.xml.namespace.NamespaceContext
import javax.xml.stream.XMLEventFactory
import javax.xml.stream.XMLEventReader
import javax.xml.stream.XMLEventWriter
import javax.xml.stream.XMLStreamException
import javax.xml.stream.events.Attribute
import javax.xml.stream.events.Characters
import javax.xml.stream.events.StartElement
import javax.xml.stream.events.XMLEvent

class AnonymizerXmlEventWriter implements XMLEventWriter {

    /**
     * Receives every event after any rewriting; all flush, close, prefix and namespace calls are
     * forwarded to it unchanged.
     */
    private XMLEventWriter writer

    private int depth
    private boolean previousEventWasCharacters = false
    private boolean previousEventWasStart = false
    /**
     * Local names of the currently open elements, from the root inward; for example, after the
     * start elements orders and order, joining gives "/orders/order".
     */
    private List<String> path = []
    private Anonymizer anonymizer


    AnonymizerXmlEventWriter(XMLEventWriter writer, Anonymizer anonymizer) {
        this.writer = writer
        this.anonymizer = anonymizer
    }

    @Override
    void flush() throws XMLStreamException {
        writer.flush()
    }

    @Override
    void close() throws XMLStreamException {
        writer.close()
    }

    /**
     * Tracks the element path and passes attribute values and non-whitespace
     * text through the anonymizer before writing the event.
     */
    @Override
    void add(XMLEvent event) throws XMLStreamException {

        if (event.isStartElement()) {
            StartElement startElement = event.asStartElement()
            // The name is pushed before attributes are handled, so an attribute's path and current
            // element are those of the element that owns it.
            path = path + startElement.getName().getLocalPart()
            XMLEventFactory factory = XMLEventFactory.newInstance()
            String pathText = '/' + path.join('/')
            // Each attribute keeps its qualified name; only its value passes through anonymize,
            // along with the path, the element name and the attribute's local name.
            List attributes = startElement.attributes.collect {Attribute attr ->
                factory.createAttribute(attr.name, anonymizer.anonymize(pathText, currentElement(path), attr.name.localPart, attr.value))
            }
            // The rebuilt start element carries the original name and namespace declarations, so
            // only attribute values can differ.
            event = factory.createStartElement(startElement.name, attributes.iterator(), startElement.namespaces)
        }

        if (event.isEndElement()) {
            path.pop()
        }

        if (event.isCharacters()) {
            String pathString = '/' + path.join('/')
            Characters charEvent = event.asCharacters()
            // Text that is only whitespace, or is CDATA, is written unchanged and never reaches
            // the anonymizer.
            if (!charEvent.isWhiteSpace()
                    && !charEvent.isCData()
                    && !charEvent.isIgnorableWhiteSpace()) {
                String original = charEvent.getData()
                String anon = anonymizer.anonymize(pathString, currentElement(path), original)
                // The event is replaced only when the text actually changed, so unaltered text is
                // written as the original event.
                if (original != anon) event = XMLEventFactory.newInstance().createCharacters(anon)
            }
        }
        writer.add(event)
    }

    /**
     * Gives the innermost open element, which is the last entry in path.
     */
    private String currentElement(List<String> path) {
        return path[path.size() - 1]
    }


    private void addIndent() throws XMLStreamException {
        CharacterEvent newline = new CharacterEvent('\n')
        writer.add(newline)
        CharacterEvent space = new CharacterEvent('   ')
        for (int i = 0; i < depth; i++) {
            writer.add(space)
        }
    }

    @Override
    void add(XMLEventReader reader) throws XMLStreamException {
        // Each remaining event from the reader goes through add(XMLEvent), in the order it is
        // read, so it is anonymized like a single event.
        while (reader.hasNext()) {
            add(reader.nextEvent())
        }
    }

    @Override
    String getPrefix(String uri) throws XMLStreamException {
        return writer.getPrefix(uri)
    }

    @Override
    void setPrefix(String prefix, String uri) throws XMLStreamException {
        writer.setPrefix(prefix, uri)
    }

    @Override
    void setDefaultNamespace(String uri) throws XMLStreamException {
        writer.setDefaultNamespace(uri)
    }

    @Override
    void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
        writer.setNamespaceContext(context)
    }

    @Override
    NamespaceContext getNamespaceContext() {
        return writer.getNamespaceContext()
    }

}
