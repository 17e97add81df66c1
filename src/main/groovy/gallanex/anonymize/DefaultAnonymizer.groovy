/*
 * Replaces real string values at element or attribute paths with fake ones, based on lowercased
 * configuration keys registered through setChoices and setOptions. A value with a configured
 * choice list gets a random pick from that list. Otherwise, a value with configured options gets a
 * random string of the same shape. Any other value is returned unchanged. Lookup tries an exact
 * match on the full path first, then scans the configured keys as regular expressions against the
 * element or attribute name.
 */
package gallanex.anonymize

class DefaultAnonymizer implements Anonymizer {

    /**
     * Keys are stored lowercased by setChoices, so they line up with the lowercased lookups.
     */
    private Map<String, List<String>> choicesPaths = [:]
    private Map<String, Map<String, String>> optionsPaths = [:]
    Random generator = new Random()
    private static String ALPHABET_UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private static String ALPHABET_LOWER = ALPHABET_UPPER.toLowerCase()

    /**
     * Both default closures draw from the instance's generator, so replacing it with a seeded
     * Random makes output repeatable.
     */
    private Closure generateValue = getDefaultGenerateClosure()
    private Closure pickValue = getDefaultPickClosure()

    private Closure getDefaultPickClosure() {
        return { String realValue, List choices ->
            int randomIndex = generator.nextInt(choices.size())
            choices[randomIndex]
        }
    }

    private Closure getDefaultGenerateClosure() {
        return { String realValue, Map options ->
            StringBuilder builder = new StringBuilder()
            // Each character keeps its class: "Ab-12" could become "Qx-70", with case and
            // punctuation kept and the length unchanged.
            realValue.getChars().each { Character realChar ->
                if(realChar.isDigit()) {
                    builder.append(generator.nextInt(10))
                } else if (realChar.isLetter()) {
                    String alphabet = realChar.isUpperCase() ? ALPHABET_UPPER : ALPHABET_LOWER
                    builder.append(alphabet.charAt(generator.nextInt(26)))
                } else {
                    builder.append(realChar)
                }
            }
            builder.toString()
        }
    }

    @Override
    String anonymize(String path, String element, String realValue) {
        return anonymizePath(path, element, null, realValue)
    }

    @Override
    String anonymize(String path, String element, String attribute, String realValue) {
        // The attribute is folded into the path key, so path "/a/b" and attribute "id" look up
        // "/a/b@id".
        return anonymizePath("${path}@${attribute}", element, attribute, realValue)
    }

    private String anonymizePath(String path, String element, String attribute, String realValue) {
        List choices = getChoices(path, element, attribute)
        Map options = getOptions(path, element, attribute)
        // A choice list takes precedence over options when both match.
        if (options == null && choices == null) {
            return realValue
        } else if(choices != null) {
            return pickValue(realValue, choices)
        } else {
            return generateValue(realValue, options)
        }
    }

    private List<String> getChoices(String path, String element, String attribute) {
        String key = matchPathOrElementOrAttributeIgnoreCase(path, element, attribute, choicesPaths.keySet())
        return choicesPaths[key]
    }

    private Map<String, String> getOptions(String path, String element, String attribute) {
        String key = matchPathOrElementOrAttributeIgnoreCase(path, element, attribute, optionsPaths.keySet())
        return optionsPaths[key]
    }

    private matchPathOrElementOrAttributeIgnoreCase(String path, String element, String attribute, Set<String> configPaths) {
        // The attribute is null for element values, so ?. passes null along instead of calling
        // toLowerCase on it.
        matchPathOrElementOrAttribute(path.toLowerCase(), element.toLowerCase(), attribute?.toLowerCase(), configPaths)
    }

    private String matchPathOrElementOrAttribute(String path, String element, String attribute, Set<String> configPaths) {
        String key = matchPath(path, configPaths)
        if(key == null) {
            key = matchElementOrAttribute(path, element, attribute, configPaths)
        }
        return key
    }

    private String matchPath(String path, Set<String> configPaths) {
        String key = null
        if(configPaths.contains(path)) {
            key = path
        }
        return key
    }

    String matchElementOrAttribute(String path, String element, String attribute, Set<String> configPaths) {
        String key = null
        // Keys come in insertion order and the first match wins. Each key is used as a regex via
        // String.matches, so it must match the whole tested string.
        for (String configPath in configPaths) {
            if (configPath.contains("@")) {
                key = matchAttribute(attribute, configPath)
            } else if (configPath.contains("/")) {
                key = matchElement(element, configPath)
            } else {
                // a config path without '/' or '@' may match either the element or the attribute
                key = matchPotentialElementOrAttribute(element, attribute, configPath)
            }
            if (key) {
                break
            }
        }
        return key
    }

    String matchPotentialElementOrAttribute(String element, String attribute, String configPath) {
        // A bare key is tested against the unprefixed names, so key "name" matches element "name"
        // or attribute "name".
        if(element.matches(configPath) || attribute?.matches(configPath)) {
            return configPath
        }
        null
    }

    private String matchElement(String element, String configPath) {
        // For element "name", key "/name" or "/.*" matches, but "/person/name" does not, because
        // only "/" plus the element is tested.
        if(("/" + element).matches(configPath)) {
            return configPath
        }
        return null
    }

    private String matchAttribute(String attribute, String configPath) {
        // For element-only lookups the attribute is null, so the string tested here is "@null".
        if(("@" + attribute).matches(configPath)) {
            return configPath
        }
        return null
    }

    void setChoices(String path, List<String> choices) {
        // A later call with the same path in any letter case replaces the earlier list.
        choicesPaths[path.toLowerCase()] = choices
    }

    void setOptions(String path, Map<String, String> options) {
        optionsPaths[path.toLowerCase()] = options
    }
}
