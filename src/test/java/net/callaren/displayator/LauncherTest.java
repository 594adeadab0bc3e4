/*
 * Runs the launcher with no arguments and checks what it prints: a version banner first, then the
 * three allowed mode words, each on its own line.
 */
package net.callaren.displayator;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LauncherTest {

    @Test
    public void withoutWordPrintsBannerAndModeWords() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // An autoflushing stream sends everything main prints into the buffer; the finally block
        // puts the real System.out back even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            Launcher.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String text = out.toString();
        assertTrue(text, text.startsWith("Displayator version"));
        assertTrue(text, text.contains("allowed first arguments : " + System.lineSeparator()
                + "provider" + System.lineSeparator() + "manager" + System.lineSeparator() + "displayer"));
    }
}
