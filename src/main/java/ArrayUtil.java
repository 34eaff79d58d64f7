import java.util.Arrays;

// Helpers for the plain arrays PokerHandEvaluator works on.
public final class ArrayUtil {

    // Sets every slot to 0.
    public static void clear(int[] array) {
        Arrays.fill(array, 0);
    }

    // Sets every slot to 0.
    public static void clear(byte[] array) {
        Arrays.fill(array, (byte) 0);
    }
}
