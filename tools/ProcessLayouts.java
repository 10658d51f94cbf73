import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.writer.JavaFileWriter;

import java.io.File;

/**
 * Data binding's layout step, as the Android Gradle plugin runs it: strips the binding markup from the
 * layouts for aapt, writes the layout info that the annotation processor reads, and the DataBindingInfo
 * class that starts it. Arguments: package, res folder, stripped res folder, layout info folder, java folder.
 */
public class ProcessLayouts {
    public static void main(String[] args) throws Exception {
        final File javaDir = new File(args[4]);
        JavaFileWriter writer = new JavaFileWriter() {
            @Override
            public void writeToFile(String canonicalName, String contents) {
                writeToFile(new File(javaDir, canonicalName.replace('.', '/') + ".java"), contents);
            }
        };
        LayoutXmlProcessor processor = new LayoutXmlProcessor(args[0], writer, file -> file);
        processor.processResources(new LayoutXmlProcessor.ResourceInput(false, new File(args[1]), new File(args[2])));
        processor.writeLayoutInfoFiles(new File(args[3]));
        processor.writeEmptyInfoClass();
    }
}
