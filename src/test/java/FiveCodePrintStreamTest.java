/*
 * Checks with JUnit 5 that FiveCodePrintStream follows each print, println, printf and format
 * value with a "#_#file;;line#_#" marker naming the calling line, while write adds none. Each test
 * writes into an in-memory buffer and compares its text with markers that marker() builds on the
 * same lines.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.IllegalFormatException;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class FiveCodePrintStreamTest {

    /**
     * JUnit makes a fresh instance for each test, so the buffer starts empty every time.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final FiveCodePrintStream stream = new FiveCodePrintStream(bytes);

    // The marker for the line that calls this method, so the call must stand on the same line as
    // the print it checks.
    private static String marker() {
        // Frame 0 is marker itself, and frame 1 is the test line that called it.
        return "#_#FiveCodePrintStreamTest.java;;" + new Throwable().getStackTrace()[1].getLineNumber() + "#_#";
    }

    @Test
    void printFollowsEachValueWithTheCallersMarker() {
        stream.print(7); String seven = marker();
        stream.print('c'); String c = marker();
        stream.print("s"); String s = marker();
        assertEquals("7" + seven + "c" + c + "s" + s, bytes.toString());
    }

    @Test
    void printlnPutsTheMarkerBeforeTheNewline() {
        stream.println("x"); String x = marker();
        // A bare println writes only the newline, with no marker.
        stream.println();
        stream.println((char[]) null); String nul = marker();
        assertEquals("x" + x + "\n\nnull" + nul + "\n", bytes.toString());
    }

    static class Wrapper extends FiveCodePrintStream {
        Wrapper(OutputStream out) {
            super(out);
            // Calls to say add one frame between the caller and print, so the marker names the
            // line calling say rather than the line inside it.
            levels = 2;
        }

        void say(String s) {
            print(s);
        }
    }

    @Test
    void levelsSkipsASubclassWrapper() {
        new Wrapper(bytes).say("w"); String w = marker();
        assertEquals("w" + w, bytes.toString());
    }

    @Test
    void writePassesBytesThroughWithoutAMarker() {
        stream.write('a');
        // Offset 1 and length 2 take only b and c from the array.
        stream.write(new byte[] {'x', 'b', 'c', 'y'}, 1, 2);
        assertEquals("abc", bytes.toString());
    }

    @Test
    void printfAndFormatWriteTheFormattedTextThenTheCallersMarker() {
        stream.printf("%d items", 3); String printf = marker();
        // The German locale uses a decimal comma, so 1.5 prints as 1,5.
        stream.printf(Locale.GERMANY, "%.1f", 1.5); String printfLocale = marker();
        stream.format("%s", "f"); String format = marker();
        stream.format(Locale.GERMANY, "%.1f", 2.5); String formatLocale = marker();
        assertEquals("3 items" + printf + "1,5" + printfLocale + "f" + format + "2,5" + formatLocale,
                bytes.toString());
    }

    @Test
    void aBadFormatThrowsAndWritesNothing() {
        assertThrows(IllegalFormatException.class, () -> stream.printf("%d", "s"));
        assertEquals("", bytes.toString());
    }
}
