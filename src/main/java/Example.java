// Installs FiveCodePrintStream as System.out, the way a runner does, so that each value written
// below is followed by a marker naming Example.java and the line that wrote it.
class Example {

    public static void main(String[] args) {
        System.setOut(new FiveCodePrintStream(System.out));
        System.out.println("hello");
        System.out.print(42);
        System.out.printf(" and %d items", 3);
        // A println with no value writes only the newline, with no marker.
        System.out.println();
    }
}
