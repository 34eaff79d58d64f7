/*
 * Checks PokerHandEvaluator through its static methods. evaluateHand fills a six-slot list, length
 * first and then cards, and returns a category; setHandSize cuts that list to the combination's
 * length. encodeHand packs category and ranks into one int, which describeHand and
 * findDifferingCards read back. scoreHand is checked with the static lastHandFlag it sets, so each
 * flag assertion must follow its call.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Cards are suit * 13 + rank; slot 0 of each card list holds its length.
class PokerHandEvaluatorTest {

    /**
     * Weight of the category in a code: below it sit five base-13 rank digits, so code / CATEGORY
     * gives the category.
     */
    private static final int CATEGORY = 371293; // 13^5

    /**
     * The category is asserted first, so a wrong category fails before any array comparison.
     */
    private static int[] evaluate(int[] hand, int expectedCategory) {
        int[] result = new int[6];
        assertEquals(expectedCategory, PokerHandEvaluator.evaluateHand(hand, result));
        return result;
    }

    @Test
    void cardDistanceReadsSuitedOffsuitAndPairCells() {
        // 11 and 10 are king and queen of suit 0, 23 is the queen of suit 1, and 0 and 13 are twos
        // of two suits: the suited, offsuit and pair cases.
        assertEquals(1, PokerHandEvaluator.cardDistance((byte) 11, (byte) 10));
        assertEquals(1, PokerHandEvaluator.cardDistance((byte) 10, (byte) 11));
        assertEquals(2, PokerHandEvaluator.cardDistance((byte) 11, (byte) 23));
        assertEquals(3, PokerHandEvaluator.cardDistance((byte) 0, (byte) 13));
    }

    @Test
    void evaluateHandListsCombinationThenKickersAndSetHandSizeCutsIt() {
        // Ranks 2, 4, 2, 9, 5, 6, 0 make a pair of fours (cards 2 and 28). The result lists the
        // pair, then kickers 9, 19 and 5 from highest rank down. setHandSize(1) keeps just the two
        // pair cards.
        int[] result = evaluate(new int[]{7, 2, 43, 28, 9, 5, 19, 0}, 1);
        assertArrayEquals(new int[]{5, 2, 28, 9, 19, 5}, result);
        PokerHandEvaluator.setHandSize(1, result);
        assertEquals(2, result[0]);
    }

    @Test
    void encodeHandOrdersHands() {
        // Aces with kickers 2, 1, 0 put 12 in the 13^3 digit, then the kickers from high to low.
        // Kings with an ace kicker still encode lower.
        int acesLowKickers = PokerHandEvaluator.encodeHand(new int[]{5, 12, 25, 0, 1, 2});
        int kingsHighKickers = PokerHandEvaluator.encodeHand(new int[]{5, 11, 24, 12 + 13 * 2, 10, 9});
        assertEquals(CATEGORY + 12 * 2197 + 2 * 169 + 1 * 13 + 0, acesLowKickers);
        assertTrue(acesLowKickers > kingsHighKickers);
    }

    @Test
    void describeHandNamesLeadingRanks() {
        // Three twos and the jacks 9 and 22; parts receives category, lead rank and second rank.
        int code = PokerHandEvaluator.encodeHand(new int[]{5, 0, 13, 26, 9, 22});
        int[] parts = new int[3];
        assertEquals("full house, twos over jacks", PokerHandEvaluator.describeHand(code, parts));
        assertArrayEquals(new int[]{6, 0, 9}, parts);
        int aceKing = PokerHandEvaluator.encodeHand(new int[]{2, 12, 24});
        // Card 24 is the king of suit 1, yet only the ace is named.
        assertEquals("high card, ace", PokerHandEvaluator.describeHand(aceKing, null));
    }

    @Test
    void findDifferingCardsGivesDecidingKicker() {
        // Both are pairs of twos with ace and king; the fifth kickers, ranks 5 and 4, decide.
        int fiveKicker = PokerHandEvaluator.encodeHand(new int[]{5, 0, 13, 12, 11, 5});
        int fourKicker = PokerHandEvaluator.encodeHand(new int[]{5, 26, 39, 12, 11, 4});
        assertArrayEquals(new int[]{5, 4}, PokerHandEvaluator.findDifferingCards(fiveKicker, fourKicker, 0));
    }

    @Test
    void keepMajoritySuitKeepsSortedCardsOfLargestSuit() {
        int[] result = new int[8];
        // Suit 2 holds 30, 27 and 29; they come back sorted upward with their count in slot 0, and
        // the unused slots are zero.
        PokerHandEvaluator.keepMajoritySuit(new int[]{6, 40, 30, 3, 27, 1, 29}, result);
        assertArrayEquals(new int[]{3, 27, 29, 30, 0, 0, 0, 0}, result);
    }

    @Test
    void scoreHandSumsWindowsAndSetsFlag() {
        // Ranks 0, 2, 3, 4, 9: windows missing one inner rank, and no end gap.
        assertEquals(107306, PokerHandEvaluator.scoreHand(new int[]{5, 0, 2, 3, 4, 9}));
        // Flag 2 follows a hand whose windows each lack an inner rank.
        assertEquals(2, PokerHandEvaluator.lastHandFlag);
    }

    @Test
    void evaluateHandAndEncodeHandAgreeOnEachCategory() {
        // The row index is the expected category, so both methods are held to the same numbers 0
        // to 8.
        int[][] handsByCategory = {{7, 0, 15, 30, 45, 9, 23, 12}, {7, 0, 13, 30, 45, 9, 23, 12},
                {7, 0, 13, 30, 43, 9, 23, 12}, {7, 0, 13, 26, 43, 9, 23, 12},
                {7, 0, 14, 28, 42, 4, 23, 12}, {7, 0, 2, 4, 6, 9, 23, 12},
                {7, 0, 13, 26, 43, 30, 23, 12}, {7, 0, 13, 26, 39, 30, 23, 12},
                {7, 16, 17, 18, 19, 20, 8, 38}};
        for (int category = 0; category < handsByCategory.length; category++) {
            evaluate(handsByCategory[category], category);
            assertEquals(category, PokerHandEvaluator.encodeHand(handsByCategory[category]) / CATEGORY);
        }
    }

    @Test
    void straightFlushUsesRunOfFlushSuit() {
        // A ten of another suit extends the straight, not the straight flush.
        int[] nineHigh = {7, 16, 17, 18, 19, 20, 8, 38};
        // Cards 16 to 20 are five to nine of suit 1 and are listed high first; the last code digit
        // is the top rank, nine.
        assertArrayEquals(new int[]{5, 20, 19, 18, 17, 16}, evaluate(nineHigh, 8));
        assertEquals(8 * CATEGORY + 7, PokerHandEvaluator.encodeHand(nineHigh));
        int[] fiveHigh = {7, 12, 0, 1, 2, 3, 17, 34};
        // Ace and two to five of suit 0: the ace goes last and the code ends in 3, the five.
        assertArrayEquals(new int[]{5, 3, 2, 1, 0, 12}, evaluate(fiveHigh, 8));
        assertEquals(8 * CATEGORY + 3, PokerHandEvaluator.encodeHand(fiveHigh));
    }

    @Test
    void aceLowStraightPutsAceLast() {
        int[] hand = {5, 12, 13, 27, 41, 3};
        // Offsuit ace to five: category 4, the ace sorted after the five.
        assertArrayEquals(new int[]{5, 3, 41, 27, 13, 12}, evaluate(hand, 4));
        assertEquals(4 * CATEGORY + 3, PokerHandEvaluator.encodeHand(hand));
        assertEquals("five straight", PokerHandEvaluator.describeHand(4 * CATEGORY + 3, null));
    }

    @Test
    void evaluateHandSkipsEmptySlotsAndMarksMissingKicker() {
        // Slots holding -1 are skipped; four twos with no kicker left get -1 in the kicker slot.
        assertArrayEquals(new int[]{5, 9, 22, 0, 13, 5}, evaluate(new int[]{7, 0, 13, -1, 9, -1, 22, 5}, 2));
        assertArrayEquals(new int[]{5, 0, 13, 26, 39, -1}, evaluate(new int[]{7, 0, 13, 26, 39, -1, -1, -1}, 7));
    }

    @Test
    void setHandSizeGivesCombinationLengthPerCategory() {
        // Entry i is the combination length for category i.
        int[] sizes = {1, 2, 4, 3, 5, 5, 5, 4, 5};
        int[] buf = new int[6];
        for (int category = 0; category < sizes.length; category++) {
            PokerHandEvaluator.setHandSize(category, buf);
            assertEquals(sizes[category], buf[0]);
        }
        PokerHandEvaluator.setHandSize(9, buf);
        assertEquals(5, buf[0]);
    }

    @Test
    void keepMajoritySuitLeavesResultEmptyWithoutMajority() {
        // Three cards of three different suits: every slot, including the length, is cleared.
        int[] result = {3, 7, 8, 9};
        PokerHandEvaluator.keepMajoritySuit(new int[]{3, 0, 14, 28}, result);
        assertArrayEquals(new int[]{0, 0, 0, 0}, result);
    }

    @Test
    void findDifferingCardsFindsNoneUnlessOnlyKickersDiffer() {
        // Rank 13 is one past the ace and marks no deciding kicker: the hands are equal, their
        // pair ranks differ, or straights have no kickers.
        int[] none = {13, 13};
        int pairOfTwos = PokerHandEvaluator.encodeHand(new int[]{5, 0, 13, 12, 11, 5});
        int pairOfThrees = PokerHandEvaluator.encodeHand(new int[]{5, 1, 14, 12, 11, 5});
        assertArrayEquals(none, PokerHandEvaluator.findDifferingCards(pairOfTwos, pairOfTwos, 0));
        assertArrayEquals(none, PokerHandEvaluator.findDifferingCards(pairOfTwos, pairOfThrees, 0));
        assertArrayEquals(none, PokerHandEvaluator.findDifferingCards(4 * CATEGORY + 9, 4 * CATEGORY + 8, 0));
    }

    @Test
    void scoreHandFlagsCompleteEndGapAndOtherHands() {
        // The ace also counts below the two.
        assertEquals(1000000, PokerHandEvaluator.scoreHand(new int[]{5, 12, 0, 1, 2, 3}));
        // The ace counts below the two, so this window is complete and the flag is 0.
        assertEquals(0, PokerHandEvaluator.lastHandFlag);
        // The window 0..4 lacks its end rank, so a later inner gap does not change the flag.
        assertEquals(262718, PokerHandEvaluator.scoreHand(new int[]{5, 0, 1, 2, 3, 5}));
        assertEquals(1, PokerHandEvaluator.lastHandFlag);
        assertEquals(276, PokerHandEvaluator.scoreHand(new int[]{2, 0, 9}));
        // Two ranks far apart give flag 3.
        assertEquals(3, PokerHandEvaluator.lastHandFlag);
    }
}
