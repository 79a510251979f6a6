package faceverify;

public class TextFormat {
    /** Appends the formatted values and returns the index advanced by step. */
    public static int append(String format, Object[] args, StringBuilder sb, int index, int step) {
        sb.append(String.format(format, args));
        return index + step;
    }
}
