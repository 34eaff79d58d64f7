import java.util.Arrays;

// A short caller: evaluates, encodes, describes and compares a few seven-card hands.
public class Example {
    public static void main(String[] args) {
        // Card = suit * 13 + rank (rank 0 is a two, 12 an ace); slot 0 holds the count.
        int[][] hands = {
                {7, 12, 25, 11, 24, 3, 40, 7},   // aces and kings
                {7, 12, 38, 11, 37, 3, 40, 5},   // aces and kings, a lower kicker
                {7, 16, 17, 18, 19, 20, 8, 38},  // five to nine of one suit
                {7, 0, 13, 26, 9, 22, 30, 44}};  // twos over jacks
        int[] codes = new int[hands.length];
        for (int i = 0; i < hands.length; i++) {
            int[] best = new int[6];
            int category = PokerHandEvaluator.evaluateHand(hands[i], best);
            PokerHandEvaluator.setHandSize(category, best);
            codes[i] = PokerHandEvaluator.encodeHand(hands[i]);
            System.out.println("hand " + i + ": " + PokerHandEvaluator.describeHand(codes[i], null)
                    + ", cards " + Arrays.toString(Arrays.copyOfRange(best, 1, best[0] + 1))
                    + ", code " + codes[i]);
        }
        int[] kickers = PokerHandEvaluator.findDifferingCards(codes[0], codes[1], 0);
        System.out.println("hand 0 " + (codes[0] > codes[1] ? "beats" : "does not beat")
                + " hand 1 on kicker ranks " + kickers[0] + " vs " + kickers[1]);
    }
}
