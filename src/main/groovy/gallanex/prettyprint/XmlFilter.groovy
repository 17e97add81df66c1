/*
 * Streams XML from a Reader through a StAX event filter into an event writer, passing each kept
 * event and its running count to an optional trace closure. The shorter overloads default to a
 * WhiteSpaceFilter and to 'UTF-8' for the encoding argument.
 */
package gallanex.prettyprint

import javax.xml.stream.EventFilter
import javax.xml.stream.XMLEventReader
import javax.xml.stream.XMLEventWriter
import javax.xml.stream.XMLInputFactory
import javax.xml.stream.events.XMLEvent

class XmlFilter {
	
	void filter(Reader input, XMLEventWriter xmlFilter, EventFilter filter, Closure trace, String encoding) {
		 
	   int count = 0
	   XMLInputFactory factory = XMLInputFactory.newInstance()
	   // external entities are never resolved from the input
	   factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false)
	   XMLEventReader eventReader = factory.createXMLEventReader(input)
	   XMLEventReader filteredReader = factory.createFilteredReader(eventReader, filter)
	      
	   while (filteredReader.hasNext()) {
		  // Counts only events that passed the filter, starting at 1 for the first.
		  count++
		  XMLEvent e = filteredReader.nextEvent()
		  xmlFilter.add(e)
		  // A null trace closure is false in Groovy, so tracing is skipped.
		  if (trace) {
			 trace.call(count, e)
		  }
	   }
	   // Flushes but does not close the writer, so the caller still owns it.
	   xmlFilter.flush()
	}

	void filter(Reader input, XMLEventWriter xmlFilter, Closure trace, String encoding) {
		filter(input, xmlFilter, new WhiteSpaceFilter(), trace, encoding)
	}
	
	void filter(Reader input, XMLEventWriter xmlFilter, EventFilter filter, Closure trace) {
		this.filter(input, xmlFilter, filter, trace, 'UTF-8')
	}

	void filter(Reader input, XMLEventWriter xmlFilter, Closure trace) {
		filter(input, xmlFilter, trace, 'UTF-8')
	}

}
