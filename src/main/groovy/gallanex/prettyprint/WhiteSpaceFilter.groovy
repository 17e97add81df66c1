/*
 * Accepts every event except character events flagged as ignorable whitespace or holding only
 * whitespace, so indentation text between elements is removed before writing.
 */
package gallanex.prettyprint

import javax.xml.stream.EventFilter
import javax.xml.stream.events.Characters
import javax.xml.stream.events.XMLEvent

/**
 * Event filter that drops character events consisting only of whitespace.
 */
class WhiteSpaceFilter implements EventFilter {
    public boolean accept(XMLEvent event) {
        if (event.isCharacters() && (((Characters) event).isIgnorableWhiteSpace() || ((Characters) event).isWhiteSpace())) {
            return false
        }
        return true
    }
    
}
