/*
 * Works out file locations for command-line tools. One method picks an output file from optional
 * input, output-file and output-directory options. The other inserts a suffix before a file's
 * extension.
 */
package gallanex.commandline

import org.apache.commons.io.FilenameUtils

class CliUtil {
   /**
    * Generate the output filename depending on options provided.
    *
    * @param inputFileOption
    *    The original input file.
    * @param outputDirOption
    *    The requested output directory.
    * @param outputFileOption
    *    The requested output file.
    * @return
    *    The output file.
    */
   static File generateOutputFilename(inputFileOption, outputDirOption, outputFileOption) {
      File inputFile = null
      File outputFile = null
      File outputDir = null

      // Options are tested by Groovy truth, so null and empty strings both count as absent.
      if (inputFileOption) {
         inputFile = new File(inputFileOption)
      }
      if (outputFileOption) {
         outputFile = new File(outputFileOption)
      }
      if (outputDirOption) {
         outputDir = new File(outputDirOption)
      }

      File output = inputFile
      if (outputFile) {
         output = outputFile
         if (outputDir) {
            // The output file's full path goes under the directory: dir "out" and file "sub/r.xml"
            // give "out/sub/r.xml".
            output = new File(outputDir, outputFile.path)
         }
      } else if (outputDir && inputFile) {
         // With a directory and an input, the input's name is kept: "a/b.xml" with dir "out"
         // gives "out/b.xml".
         output = new File(outputDir, inputFile.name)
      }

      output
   }
   /**
    * Generates a filename based on input filename and specified suffix
    * The suffix is added before the extension
    * @param inputFile The input file
    * @param suffix The suffix to append to the file
    * @return The file generated with a suffix
    */

   static File generateSuffixedFile(File inputFile, String suffix) {
      String path = FilenameUtils.getPath(inputFile.path)
      String base = FilenameUtils.getBaseName(inputFile.name)
      String ext = FilenameUtils.getExtension(inputFile.name)
      // The dot is added only when an extension exists, so "README" with "_x" gives "README_x",
      // while "dir/data.xml" gives "dir/data_x.xml".
      if (ext) {
         ext = "." + ext
      }
      String filename = base + suffix + ext
      if (inputFile.parentFile) {
         return new File(inputFile.parentFile, filename)
      } else {
         return new File(filename)
      }
   }
}
