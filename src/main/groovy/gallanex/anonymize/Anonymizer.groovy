/*
 * Contract for anonymizing an element's text or an attribute's value by its path, element and
 * attribute name, configured per path with choices or options.
 */
package gallanex.anonymize

interface Anonymizer {

    String anonymize(String path, String element, String realValue)

    String anonymize(String path, String element, String attribute, String realValue)

    void setChoices(String path, List<String> choices)

    void setOptions(String path, Map<String, String> options)

}
