/*
 * Pretty-prints and optionally anonymizes XML by streaming it event by event through a chain of
 * StAX event writers. Each entry point builds the same pretty-print chain over the output writer
 * in prettyPrintFilter. For anonymizing, an AnonymizerXmlEventWriter is placed in front of that
 * chain. XmlFilter reads the input and feeds each event to the head of the chain, passing along
 * the optional tracer. The File overloads open an input reader and a UTF-8 output writer and
 * delegate to the Reader/Writer overloads.
 */
package gallanex.prettyprint

import javax.xml.stream.XMLEventWriter
import javax.xml.stream.XMLOutputFactory
import javax.xml.stream.events.XMLEvent

import org.apache.commons.io.input.XmlStreamReader

import gallanex.anonymize.AnonymizeConfig
import gallanex.anonymize.Anonymizer
import gallanex.anonymize.AnonymizerXmlEventWriter
import gallanex.anonymize.DefaultAnonymizer

/**
 * Use this class for pretty printing and anonymization of (large) xml files.
 * The xml is passed through a chain of streaming XML event writers.
 */
class PrettyPrint {
    // Optional progress callback, called by the XmlFilter for each event
    Closure tracer

    /**
     * @param traceEveryNEvents when greater than 0, a '.' is printed every that many events
     */
    PrettyPrint(int traceEveryNEvents = 0) {
        // With zero or a negative value, tracer stays null.
        if (traceEveryNEvents > 0) {
            // A dot is printed only when the event count is a multiple of N: with N = 1000, counts
            // 1000, 2000 and so on each print one dot.
            this.tracer = { int eventCount, XMLEvent event -> if (eventCount % traceEveryNEvents == 0) print('.') }
        }
    }

    /**
     * Pretty-print the input and output to a new file
     */
    void prettyPrint(File input, File output) {
        // withWriter and withReader close the output writer and input reader once the closure
        // returns. XmlStreamReader decodes the input in the encoding its BOM or XML declaration
        // names, UTF-8 by default.
        output.withWriter('UTF-8') { Writer writer ->
            new XmlStreamReader(input).withReader { Reader reader -> prettyPrint(reader, writer) }
        }
    }

    /**
     * Pretty-print the reader's input to the given writer
     */
    void prettyPrint(Reader input, Writer output) {
        StartDocEncodingXmlEventWriter prettyFilter = prettyPrintFilter(output)
        new XmlFilter().filter(input, prettyFilter, tracer)
    }

    /**
     * Anonymizes the input xml file and writes the pretty-printed result to the output file.
     */
    void anonymize(File input, File output, Anonymizer anonymizer) {
        output.withWriter('UTF-8') { Writer writer ->
            new XmlStreamReader(input).withReader { Reader reader -> anonymize(reader, writer, anonymizer) }
        }
    }

    /**
     * Anonymizes the input xml file and writes the pretty-printed result to the output file.
     *
     * @param anonymizerConfig file which holds the configuration for the anonymizer
     */
    void anonymize(File input, File output, File anonymizerConfig) {
        AnonymizeConfig config = new AnonymizeConfig()
        DefaultAnonymizer anonymizer = new DefaultAnonymizer()
        // The config must fill the anonymizer before any events reach it.
        new FileReader(anonymizerConfig).withReader { Reader reader -> config.load(reader, anonymizer) }

        anonymize(input, output, anonymizer)
    }

    /**
     * Anonymizes the input xml and writes the pretty-printed result to the given writer.
     */
    void anonymize(Reader input, Writer output, Anonymizer anonymizer) {
        // We need to format the output nicely, so start with the PrettyPrint xml filter first:
        StartDocEncodingXmlEventWriter prettyFilter = prettyPrintFilter(output)

        // The anonymizer wraps the pretty printer, so events are anonymized before they are
        // formatted.
        AnonymizerXmlEventWriter anonFilter = new AnonymizerXmlEventWriter(prettyFilter, anonymizer)

        // and filter/anonymize the xml file
        new XmlFilter().filter(input, anonFilter, tracer)
    }

    private StartDocEncodingXmlEventWriter prettyPrintFilter(Writer output) {
        XMLEventWriter writer = XMLOutputFactory.newInstance().createXMLEventWriter(output)
        PrettyPrintXmlEventWriter prettyWriter = new PrettyPrintXmlEventWriter(writer)
        // Events enter startDocEncoding first, then pass to prettyWriter, then to the StAX writer
        // over output.
        StartDocEncodingXmlEventWriter startDocEncoding = new StartDocEncodingXmlEventWriter(prettyWriter)
        return startDocEncoding
    }

}
