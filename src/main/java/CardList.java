import java.util.Arrays;

// Card lists keep their length in slot 0 and their cards in slots 1..list[0].
public final class CardList {

    public static int get(int[] list, int index) {
        return list[index];
    }

    // Appends card after the last one and raises the length in slot 0.
    public static void add(int[] list, int card) {
        list[++list[0]] = card;
    }

    // Orders slots 1..list[0] by card value, lowest first.
    public static void sort(int[] list) {
        Arrays.sort(list, 1, list[0] + 1);
    }
}
