/*
 * Tags printed text with the source file and line of the code that printed it, by wrapping a
 * PrintStream and appending a "#_#file;;line#_#" marker to each text-producing call. Each override
 * builds its text, adds the marker from locateCaller, and hands the joined string to the inherited
 * print(String), so markers are not added twice. The field levels decides which stack frame the
 * marker names; raw byte writes pass through untagged.
 */
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Formatter;
import java.util.Locale;

class FiveCodePrintStream extends PrintStream {

    /**
     * Frames to skip above the overriding method before reading the marker: 1 names the code that
     * called print, println, append, format or printf on this stream.
     */
    protected int levels = 1;

    FiveCodePrintStream(OutputStream out) {
        super(out);
    }

    @Override
    public PrintStream append(char c) {
        // Calls super.print rather than this.print, because the override of print(String) would
        // append a second marker.
        super.print(c + locateCaller(levels));
        return this;
    }

    @Override
    public PrintStream append(CharSequence csq) {
        super.print(csq + locateCaller(levels));
        return this;
    }

    @Override
    public PrintStream append(CharSequence csq, int start, int end) {
        // Swaps null for the text "null" before taking the subrange, as PrintStream does, so a
        // null argument yields part of "null" instead of failing.
        super.print((csq == null ? "null" : csq).subSequence(start, end) + locateCaller(levels));
        return this;
    }

    @Override
    public PrintStream format(Locale l, String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        // Formats into a local buffer first so the marker follows the whole formatted text in one
        // write; format and printf behave alike.
        new Formatter(sb).format(l, format, args);
        super.print(sb + locateCaller(levels));
        return this;
    }

    @Override
    public PrintStream format(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        new Formatter(sb).format(format, args);
        super.print(sb + locateCaller(levels));
        return this;
    }

    @Override
    public void print(boolean b) {
        super.print(b + locateCaller(levels));
    }

    @Override
    public void print(char c) {
        super.print(c + locateCaller(levels));
    }

    @Override
    public void print(char[] s) {
        super.print((s == null ? "null" : new String(s)) + locateCaller(levels));
    }

    @Override
    public void print(double d) {
        super.print(d + locateCaller(levels));
    }

    @Override
    public void print(float f) {
        super.print(f + locateCaller(levels));
    }

    @Override
    public void print(int i) {
        super.print(i + locateCaller(levels));
    }

    @Override
    public void print(long l) {
        super.print(l + locateCaller(levels));
    }

    @Override
    public void print(Object obj) {
        super.print(obj + locateCaller(levels));
    }

    @Override
    public void print(String s) {
        super.print(s + locateCaller(levels));
    }

    @Override
    public PrintStream printf(Locale l, String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        new Formatter(sb).format(l, format, args);
        super.print(sb + locateCaller(levels));
        return this;
    }

    @Override
    public PrintStream printf(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        new Formatter(sb).format(format, args);
        super.print(sb + locateCaller(levels));
        return this;
    }

    @Override
    public void println() {
        // A bare line break gets no marker.
        super.print("\n");
    }

    @Override
    public void println(boolean x) {
        // The marker goes before the line break, so each tagged line ends with its own location.
        super.print(x + locateCaller(levels) + "\n");
    }

    @Override
    public void println(char x) {
        super.print(x + locateCaller(levels) + "\n");
    }

    @Override
    public void println(char[] x) {
        super.print((x == null ? "null" : new String(x)) + locateCaller(levels) + "\n");
    }

    @Override
    public void println(double x) {
        super.print(x + locateCaller(levels) + "\n");
    }

    @Override
    public void println(float x) {
        super.print(x + locateCaller(levels) + "\n");
    }

    @Override
    public void println(int x) {
        super.print(x + locateCaller(levels) + "\n");
    }

    @Override
    public void println(long x) {
        super.print(x + locateCaller(levels) + "\n");
    }

    @Override
    public void println(Object x) {
        super.print(x + locateCaller(levels) + "\n");
    }

    @Override
    public void println(String x) {
        super.print(x + locateCaller(levels) + "\n");
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        // Byte writes are not tagged, so bytes written directly reach the output without a
        // location.
        super.write(buf, off, len);

    }

    @Override
    public void write(int b) {
        super.write(b);

    }

    // Returns a "#_#file;;line#_#" marker for the stack frame that lies the given
    // number of levels above this method, or "" when there is no such frame.
    private static String locateCaller(int levels) {
        boolean found = false;
        // Example with levels 1: the frames run getStackTrace, locateCaller, println, then the
        // caller. Reaching locateCaller sets found, println lowers i to 0, and the next frame, the
        // caller, is returned.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int i = levels;
        for (StackTraceElement stackTraceElement : stackTrace) {
            String methodName = stackTraceElement.getMethodName();
            // Checked before the decrement, so the frame is returned on the step after i reaches
            // 0.
            if (found && i == 0) {
                return "#_#" + stackTraceElement.getFileName() + ";;" + stackTraceElement.getLineNumber() + "#_#";
            }
            if (found) {
                i--;
            }
            if (methodName.equals("locateCaller")) {
                found = true;
            }
        }
        // Reached when the stack ends before enough frames follow locateCaller; the text is then
        // printed with no marker.
        return "";
    }
}
