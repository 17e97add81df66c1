/*
 * Reads a properties-format configuration and registers each entry with an Anonymizer, as an
 * option map when its value starts with "type=", else as a list of choices.
 */
package gallanex.anonymize

class AnonymizeConfig {

    void load(Reader configReader, Anonymizer anonymizer) {
        Properties props = new Properties()
        props.load(configReader)
        props.each { String key, String value ->
            // "type=..." values are key=value option pairs, anything else is a list of choices
            if (value.startsWith('type=')) {
                anonymizer.setOptions(key, toMap(value))
            } else {
                anonymizer.setChoices(key, toList(value))
            }
        }
    }

    List<String> toList(String value) {
        // Splits on commas without trimming, so "a, b" yields ["a", " b"].
        return value.split(',') as List
    }
    private Map<String, String> toMap(String value) {
        Map<String, String> map = [:]
        value.split(',').each { String pair ->
            String[] keyValue = pair.split('=')
            // Each pair needs exactly one '='; "type=x,len=5" becomes [type:x, len:5].
            assert keyValue.size() == 2
            map[keyValue[0]] = keyValue[1]
        }
        return map
    }

}
