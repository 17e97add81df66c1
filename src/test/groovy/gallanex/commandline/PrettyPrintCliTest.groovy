/*
 * Drives PrettyPrintCli end to end inside a temporary folder, and pins CliUtil's rules for naming
 * output files.
 */
package gallanex.commandline

import gallanex.prettyprint.PrettyPrintTest
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class PrettyPrintCliTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder()

    @Test
    void commandLineWritesPrettyAndAnonymizedFiles() {
        File input = tmp.newFile('orders.xml')
        input.text = '<orders> <name>Ann</name> </orders>'
        File config = tmp.newFile('anon.properties')
        config.text = 'name=Bob\n'

        // With neither -o nor -d, the output name equals the input, so the CLI writes
        // orders_pretty.xml beside it and leaves the input untouched.
        PrettyPrintCli.main('-i', input.path)
        assert new File(tmp.root, 'orders_pretty.xml').text.endsWith('<orders>\n   <name>Ann</name>\n</orders>')
        assert input.text == '<orders> <name>Ann</name> </orders>'

        File outDir = new File(tmp.root, 'out')
        // With -d, the file keeps the input's name inside the newly created directory. It no
        // longer clashes with the input, so no suffix is added, and the bare-name config replaces
        // Ann.
        PrettyPrintCli.main('-i', input.path, '-a', config.path, '-d', outDir.path)
        assert new File(outDir, 'orders.xml').text.endsWith('<orders>\n   <name>Bob</name>\n</orders>')
    }

    @Test
    void missingInputPrintsUsageAndFails() {
        int status = 0
        // Calls run rather than main, so System.exit is never reached. The usage text goes to
        // stdout.
        assert PrettyPrintTest.printed { status = PrettyPrintCli.run('-o', 'x.xml') }.contains('--input')
        assert status == 1
    }

    @Test
    void cliUtilRules() {
        // -o alone is used as given, -d alone joins the directory and the input's name, and both
        // join the directory and -o. With neither, the input path itself comes back, which is why
        // the CLI then adds a suffix.
        assert CliUtil.generateOutputFilename('a/b.xml', null, 'r.xml') == new File('r.xml')
        assert CliUtil.generateOutputFilename('a/b.xml', 'out', null) == new File('out', 'b.xml')
        assert CliUtil.generateOutputFilename('a/b.xml', 'out', 'sub/r.xml') == new File('out', 'sub/r.xml')
        assert CliUtil.generateOutputFilename('a/b.xml', null, null) == new File('a/b.xml')

        // The suffix goes before the extension, or at the end when there is none.
        assert CliUtil.generateSuffixedFile(new File('dir/data.xml'), '_x') == new File('dir', 'data_x.xml')
        assert CliUtil.generateSuffixedFile(new File('data.xml'), '_x') == new File('data_x.xml')
        assert CliUtil.generateSuffixedFile(new File('README'), '_x') == new File('README_x')
    }
}
