/*
 * Contract for anonymizing a value by type and salt, configured per type with choices or options.
 */
package gallanex.anonymize

interface Anonymizer {

    String anonymize(String type, String value, String salt)

    String anonymize(String type, String value, String salt, String columnConfig)

    void setChoices(String type, List<String> values)

    void setOptions(String type, Map<String, String> options)

}
