/*
 * Checks DefaultAnonymizer's lookup rules and AnonymizeConfig's parsing. The first test registers
 * replacements under path, element-pattern, attribute-pattern and bare-name keys, then asserts
 * which one wins for each call. The second test loads properties text and inspects the two maps it
 * fills, and also checks that a malformed option pair is rejected.
 */
package gallanex.anonymize

import org.junit.Test

class AnonymizeRulesTest {

    @Test
    void defaultAnonymizerLookupOrder() {
        DefaultAnonymizer anonymizer = new DefaultAnonymizer()
        anonymizer.setChoices('/n.*', ['byElement'])
        anonymizer.setChoices('/Shop/Name', ['byPath'])
        anonymizer.setChoices('@I.', ['byAttribute'])
        anonymizer.setChoices('co.e', ['byBareName'])
        anonymizer.setOptions('/p.*', [type: 'shape'])
        anonymizer.setOptions('/price', [type: 'shape'])
        anonymizer.setChoices('/price', ['chosen'])

        // The test expects '/SHOP/name' to match the '/Shop/Name' key case-insensitively, and that
        // full-path match to beat the '/n.*' pattern.
        assert anonymizer.anonymize('/SHOP/name', 'name', 'x') == 'byPath'
        assert anonymizer.anonymize('/other/name', 'Name', 'x') == 'byElement'
        assert anonymizer.anonymize('/shop', 'shop', 'id', 'x') == 'byAttribute'
        // No key matches, so the value comes back unchanged.
        assert anonymizer.anonymize('/shop', 'shop', 'x') == 'x'
        assert anonymizer.anonymize('/shop/code', 'code', 'x') == 'byBareName'
        // 'co.e' matches the name 'code' whether it is an element or an attribute.
        assert anonymizer.anonymize('/shop', 'shop', 'code', 'x') == 'byBareName'
        // '/price' has both options and choices, and the choices win.
        assert anonymizer.anonymize('/shop/price', 'price', 'x') == 'chosen'
        // With type=shape, 'Ab-12 z' keeps the same shape: letter case, digits, the hyphen and the
        // space stay in place.
        assert anonymizer.anonymize('/shop/pin', 'pin', 'Ab-12 z') ==~ /[A-Z][a-z]-\d\d [a-z]/
    }

    @Test
    void configSplitsChoicesAndOptions() {
        DefaultAnonymizer anonymizer = new DefaultAnonymizer()
        new AnonymizeConfig().load(new StringReader('/a=x, y\n/b=type=word,max=5\n'), anonymizer)

        // Values are split on commas without trimming, so ' y' keeps its space. A value made of
        // key=value pairs becomes an options map of strings.
        assert anonymizer.choicesPaths == ['/a': ['x', ' y']]
        assert anonymizer.optionsPaths == ['/b': [type: 'word', max: '5']]

        try {
            new AnonymizeConfig().load(new StringReader('/c=type=x,len\n'), anonymizer)
            assert false, 'a pair without = was accepted'
        } catch (AssertionError expected) {
            // The rejection is a Groovy power assert, and the test checks the asserted expression
            // in its message.
            assert expected.message.contains('keyValue.size() == 2')
        }
    }
}
