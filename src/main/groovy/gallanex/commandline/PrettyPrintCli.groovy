/*
 * Command-line start: pretty-prints, or anonymizes and pretty-prints, one XML file. The output file
 * comes from CliUtil; when that would be the input itself, a suffixed name beside it is used.
 */
package gallanex.commandline

import gallanex.prettyprint.PrettyPrint

class PrettyPrintCli {

   static void main(String[] args) {
      int status = run(args)
      if (status != 0) {
         System.exit(status)
      }
   }

   /**
    * Runs the command line and returns the exit status: 0 on success, 1 on a usage error.
    */
   static int run(String[] args) {
      CliBuilder cli = new CliBuilder(usage: 'java -jar target/prettyprint.jar -i FILE [options]')
      cli.with {
         i longOpt: 'input', args: 1, argName: 'FILE', 'XML file to read (required)'
         o longOpt: 'output', args: 1, argName: 'FILE', 'file to write'
         d longOpt: 'outputDir', args: 1, argName: 'DIR', 'directory to write to'
         a longOpt: 'anonymize', args: 1, argName: 'CONFIG', 'anonymize with this properties config'
         t longOpt: 'trace', args: 1, argName: 'N', 'print a dot every N events'
         h longOpt: 'help', 'show this help'
      }
      def options = cli.parse(args)
      if (!options) {
         return 1
      }
      if (options.h || !options.i) {
         cli.usage()
         return options.i ? 0 : 1
      }

      File input = new File(options.i)
      File output = CliUtil.generateOutputFilename(options.i, options.d, options.o)
      if (output == input) {
         output = CliUtil.generateSuffixedFile(input, options.a ? '_anonymized' : '_pretty')
      }
      output.absoluteFile.parentFile.mkdirs()

      PrettyPrint prettyPrint = new PrettyPrint(options.t ? options.t as int : 0)
      if (options.a) {
         prettyPrint.anonymize(input, output, new File(options.a))
      } else {
         prettyPrint.prettyPrint(input, output)
      }
      0
   }
}
