/*
 * Covers PrettyPrint's reader/writer and file forms, its anonymizing mode driven by a properties
 * file or by an own Anonymizer, and its trace dots. AnonymizerXmlEventWriter is also fed a whole
 * event reader. The static helper printed captures System.out and is reused by the CLI test.
 */
package gallanex.prettyprint

import gallanex.anonymize.Anonymizer
import gallanex.anonymize.AnonymizerXmlEventWriter
import javax.xml.stream.XMLEventWriter
import javax.xml.stream.XMLInputFactory
import javax.xml.stream.XMLOutputFactory

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class PrettyPrintTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    /**
     * Records each call the inline anonymizer receives, in order, for the assertion below.
     */
    private List calls = []

    @Test
    void prettyPrintIndentsAndWritesTheFile() {
        String xml = '<orders>\n  <order id="1"><name>Ann</name><note/></order>\n</orders>'
        // The output adds an XML declaration, indents three spaces per level and replaces the
        // source whitespace. The empty <note/> is written as a start and end tag pair.
        String expected = '<?xml version="1.0" encoding="UTF-8"?>\n<orders>\n   <order id="1">\n' +
                '      <name>Ann</name>\n      <note></note>\n   </order>\n</orders>'
        StringWriter out = new StringWriter()
        new PrettyPrint().prettyPrint(new StringReader(xml), out)
        assert out.toString() == expected

        File input = tmp.newFile('in.xml')
        input.text = xml
        File output = new File(tmp.root, 'out.xml')
        new PrettyPrint().prettyPrint(input, output)
        assert output.getText('UTF-8') == expected

        // The input declares ISO-8859-1, and the output is still read back as UTF-8 with the ö
        // intact.
        input.setBytes('<?xml version="1.0" encoding="ISO-8859-1"?><a>K\u00f6ln</a>'.getBytes('ISO-8859-1'))
        new PrettyPrint().prettyPrint(input, output)
        assert output.getText('UTF-8').endsWith('<a>K\u00f6ln</a>')
    }

    @Test
    void anonymizeWithConfigFile() {
        File input = tmp.newFile('orders.xml')
        input.text = '<orders><order id="A-12"><code>x</code><name>Ann</name><city>Rome</city></order></orders>'
        File config = tmp.newFile('anon.properties')
        // The first line picks one of two names. The second applies shape to the id attribute,
        // using the element@attribute key form. The code and city elements stay unchanged.
        config.text = '/orders/order/name=Bob,Carl\n/orders/order@id=type=shape\n'
        File output = new File(tmp.root, 'anon.xml')

        new PrettyPrint().anonymize(input, output, config)

        assert output.getText('UTF-8') ==~ /(?s).*<order id="[A-Z]-\d\d">\s*<code>x<\/code>\s*/ +
                /<name>(Bob|Carl)<\/name>\s*<city>Rome<\/city>.*/
    }

    @Test
    void anonymizeWithOwnAnonymizer() {
        Anonymizer own = new Anonymizer() {
            String anonymize(String path, String element, String value) {
                calls << [path, element, value]
                value.reverse()
            }
            String anonymize(String path, String element, String attribute, String value) {
                calls << [path, element, attribute, value]
                value.reverse()
            }
            void setChoices(String path, List<String> choices) {}
            void setOptions(String path, Map<String, String> options) {}
        }
        StringWriter out = new StringWriter()

        new PrettyPrint().anonymize(new StringReader('<a><b k="12">xyz</b></a>'), out, own)

        // An element's attribute is passed before its text. Both calls get the element's path, and
        // the attribute call also gets the attribute name separately.
        assert calls == [['/a/b', 'b', 'k', '12'], ['/a/b', 'b', 'xyz']]
        assert out.toString().endsWith('<a>\n   <b k="21">zyx</b>\n</a>')

        // a whole reader given to the writer is anonymized too
        out = new StringWriter()
        XMLEventWriter writer = XMLOutputFactory.newInstance().createXMLEventWriter(out)
        // Passing a whole XMLEventReader to add sends its events through the anonymizer too. The
        // flush is needed before reading the StringWriter.
        new AnonymizerXmlEventWriter(writer, own).add(XMLInputFactory.newInstance().createXMLEventReader(new StringReader('<a>xyz</a>')))
        writer.flush()
        assert out.toString().endsWith('<a>zyx</a>')
    }

    @Test
    void traceDotsEveryNEvents() {
        // start document, 2 start elements, text, 2 end elements, end document: 7 events
        String xml = '<a><b>t</b></a>'
        // There are 7 events and a dot every 2, so dots follow events 2, 4 and 6, giving three.
        // N=0 prints none.
        assert printed { new PrettyPrint(2).prettyPrint(new StringReader(xml), new StringWriter()) } == '...'
        assert printed { new PrettyPrint(0).prettyPrint(new StringReader(xml), new StringWriter()) } == ''
    }

    static String printed(Closure action) {
        PrintStream original = System.out
        ByteArrayOutputStream bytes = new ByteArrayOutputStream()
        // Restoring System.out in finally keeps a failing action from leaving stdout redirected
        // for later tests.
        System.out = new PrintStream(bytes, true)
        try {
            action()
        } finally {
            System.out = original
        }
        bytes.toString()
    }
}
