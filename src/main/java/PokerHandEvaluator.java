// Cards are encoded as suit * 13 + rank; card lists keep their length in slot 0.
public final class PokerHandEvaluator {

    /**
     * Shared scratch filled by countRanksAndSuits. Slots 1..13 hold the counts for ranks 0..12 and
     * slots 14..17 the counts for suits 0..3, and scoreHand also writes slot 0. evaluateHand and
     * scoreHand both overwrite it on every call, so its contents only describe the hand of the
     * call in progress.
     */
    private static int[] rankCounts = new int[18];
    /**
     * Indexed by each card's gap from the top rank (12 minus its rank). cardDistance orders row
     * and column by whether the suits match, so the cells above and below the diagonal serve
     * different cases.
     */
    private static final byte[][] distanceTable = {
            {0, 0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3},
            {0, 0, 1, 2, 2, 3, 4, 5, 5, 5, 5, 5, 5},
            {1, 2, 0, 2, 2, 3, 4, 5, 5, 5, 5, 5, 5},
            {1, 2, 2, 0, 2, 3, 4, 5, 5, 5, 5, 5, 5},
            {2, 3, 3, 2, 1, 2, 3, 5, 5, 5, 5, 5, 5},
            {2, 3, 3, 3, 3, 1, 3, 3, 5, 5, 5, 5, 5},
            {3, 5, 5, 5, 4, 4, 1, 3, 5, 5, 5, 5, 5},
            {3, 5, 5, 5, 5, 4, 4, 2, 3, 5, 5, 5, 5},
            {3, 5, 5, 5, 5, 5, 4, 4, 2, 5, 5, 5, 5},
            {4, 5, 5, 5, 5, 5, 5, 5, 5, 2, 5, 5, 5},
            {4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 5, 5},
            {4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 5},
            {4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3},};
    /**
     * Per-suit tally used only by keepMajoritySuit, which clears it at the start of each call.
     */
    private static byte[] suitCounts = new byte[4];
    /**
     * The row is the hand size minus one (hand[0] from 1 to 7). The column is one less than the
     * number of ranks a five-rank window still lacks (1 to 4). scoreHand adds one cell for each
     * window it scores.
     */
    private static int[][] handScoreTable = {{0, 0, 0, 42}, {0, 0, 544, 46}, {0, 6802, 578, 50},
            {83333, 7092, 616, 0}, {85106, 7400, 0, 0}, {86956, 0, 0, 0}, {0, 0, 0, 0}};
    public static final int[][] stakeTable = {{1000000, 1000000}, {12000, 6000}, {90000, 12000},
            {150000, 90000}};
    /**
     * Written by each scoreHand call and read after it: 0 when a window had all five ranks, 1 or 2
     * when some window lacked exactly one rank, and otherwise the starting value 3.
     */
    public static int lastHandFlag;

    /**
     * Each rank becomes its gap from 12, so rank 12 gives 0 and rank 0 gives 12. For the same suit
     * the smaller gap picks the row; for different suits the larger gap does. For example, ranks
     * 12 and 10 give gaps 0 and 2: same-suit cards read row 0, column 2, while cards of different
     * suits read row 2, column 0. Equal gaps read the diagonal either way.
     */
    public static final byte cardDistance(byte cardA, byte cardB) {
        int rankGap1 = Math.abs(12 - cardA % 13),
                rankGap2 = Math.abs(12 - cardB % 13);
        byte distance;
        if (cardA / 13 == cardB / 13)
            distance = rankGap1 < rankGap2 ? distanceTable[rankGap1][rankGap2]
                                           : distanceTable[rankGap2][rankGap1];

        else
            distance = rankGap1 > rankGap2 ? distanceTable[rankGap1][rankGap2]
                                           : distanceTable[rankGap2][rankGap1];
        return distance;
    }

    // Fills result with the five highest cards of the suit that holds at least five cards.
    private static void pickFlushCards(int[] hand, int[] counts, int[] result) {
        // flushSuit stays 0 unless a suit slot reaches five, and a later suit overrides an earlier
        // one. Callers use this only after finding a suit with five or more cards. The fill loop
        // below depends on that, because it stops only once five marked ranks are found.
        int flushSuit = 0;
        int[] present = new int[14];
        for (int s = 14; s <= 17; s++)
            if (counts[s] >= 5)
                flushSuit = s - 14;
        // present follows the card-list convention of keeping its length in slot 0. Slots 1..13
        // flag ranks 0..12 of the flush suit.
        present[0] = 13;
        for (int r = 1; r <= present[0]; r++)
            present[r] = 0;
        for (int i = 1; i <= hand[0]; i++)
            if (hand[i] != -1 && hand[i] / 13 == flushSuit)
                present[hand[i] % 13 + 1] = 1;
        // The walk starts at the ace slot and goes down, so result[1] gets the highest rank. For
        // example, flush ranks 12, 9, 7, 4, 2, 1 give 12, 9, 7, 4, 2, and the 1 is dropped.
        int r = 13, filled = 1;
        while (filled <= 5) {
            if (present[r] >= 1) {
                // r - 1 turns the slot back into a rank before the suit base is added.
                result[filled] = flushSuit * 13 + r - 1;
                filled++;
            }
            r--;
        }
    }

    // Rank counts go to slots 1..13, suit counts to slots 14..17.
    private static void countRanksAndSuits(int[] hand, int[] counts) {
        // Clearing first matters because the counts array passed in is the reused rankCounts.
        ArrayUtil.clear(counts);
        // A value of -1 marks an empty card slot and is skipped. The range checks keep stray
        // values out of the count slots.
        for (int k = 1; k <= hand[0]; k++)
            if (hand[k] != -1) {
                int rank = hand[k] % 13, suit = hand[k] / 13;
                if (rank >= 0 && rank <= 12)
                    counts[rank + 1]++;
                if (suit >= 0 && suit <= 3)
                    counts[suit + 14]++;
            }
    }

    /**
     * The method returns a category: 8 for a suited run of five, 7 for four of a kind, 6 for three
     * plus a pair, 5 for a flush, 4 for a run of five, 3 for three of a kind, 2 for two pairs, 1
     * for one pair and 0 otherwise. Branches are tested strongest first. result[1..5] receives the
     * cards that decide the hand, in order of importance, with -1 where the hand has too few
     * cards.
     */
    public static int evaluateHand(int[] hand, int[] result) {
        countRanksAndSuits(hand, rankCounts);
        int maxCount = 0, secondCount = 0, maxSuit = 0, longestRun = 0;
        // Seeding the run with 1 when an ace is present (slot 13) lets ace-two-three-four-five
        // count: the ace gives 1, and slots 1..4 raise the run to 5.
        int runLen = rankCounts[13] >= 1 ? 1 : 0;
        for (int r = 1; r <= 13; r++) {
            // secondCount ends as the second-largest rank count. Counts 3 and 2 give maxCount 3
            // and secondCount 2, which passes the full-house test. Two ranks of three give 3 and
            // 3.
            if (rankCounts[r] > maxCount) {
                secondCount = maxCount;
                maxCount = rankCounts[r];
            }
            else if (rankCounts[r] > secondCount)
                secondCount = rankCounts[r];
            if (rankCounts[r] >= 1) {
                if (++runLen > longestRun)
                    longestRun = runLen;
            }
            else
                runLen = 0;
        }
        for (int s = 14; s <= 17; s++)
            if (rankCounts[s] > maxSuit)
                maxSuit = rankCounts[s];
        int category;
        // A five-card suit plus a five-rank run over all cards does not prove a suited run, so
        // each suit is scanned for its own. If none is found, the hand is scored as a flush.
        if (maxSuit >= 5 && longestRun >= 5) {
            int[] out = result;
            int[] cards = hand;
            int[] rankFlags = new int[14];
            int straightFound = 0;
            for (int suit = 0; suit <= 3; suit++) {
                rankFlags[0] = 13;
                for (int k = 1; k <= rankFlags[0]; k++)
                    rankFlags[k] = 0;
                for (int k = 1; k <= cards[0]; k++)
                    if (cards[k] != -1 && cards[k] / 13 == suit)
                        rankFlags[cards[k] % 13 + 1] = 1;
                // This uses the same ace-low seeding as above, per suit. top keeps the rank where
                // the latest run of five or more ends, so the highest run in the suit wins.
                int run = rankFlags[13] >= 1 ? 1 : 0, top = 0;
                for (int r = 1; r <= 13; r++)
                    if (rankFlags[r] >= 1) {
                        if (++run >= 5)
                            top = r - 1;
                    }
                    else
                        run = 0;
                if (top > 0) {
                    // Cards are built straight from rank numbers, since every rank of the run
                    // exists in this suit.
                    for (int r = 1; r <= 5; r++)
                        out[r] = suit * 13 + top + 1 - r;
                    // For a five-high run top is 3, so slot 5 received suit*13 - 1. Adding 13
                    // gives suit*13 + 12, the ace of that suit.
                    if (top == 3)
                        out[5] += 13;
                    straightFound = 1;
                }
            }
            if (straightFound != 0)
                category = 8;
            else {
                category = 5;
                pickFlushCards(hand, rankCounts, result);
            }
        }
        else if (maxCount >= 4) {
            category = 7;
            int[] out = result;
            int[] ranks = rankCounts;
            int[] cards = hand;
            // quadRank ends as the highest rank counted four or more times.
            int quadRank = 0;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 4)
                    quadRank = r - 1;
            // idx scans the hand from slot 1. Four matching cards exist because the count says so,
            // which guarantees the loop ends.
            int idx = 1, kick = 1;
            while (kick <= 4) {
                if (cards[idx] != -1 && cards[idx] % 13 == quadRank) {
                    out[kick] = cards[idx];
                    kick++;
                }
                idx++;
            }
            // The kicker is the highest other rank, whatever its count. In a four-card hand there
            // is none, so slot 5 gets -1.
            int kickerRank = -1;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 1 && r - 1 != quadRank)
                    kickerRank = r - 1;
            if (kickerRank != -1) {
                int j = 1;
                while (kick <= 5) {
                    if (cards[j] != -1 && cards[j] % 13 == kickerRank) {
                        out[kick] = cards[j];
                        kick++;
                    }
                    j++;
                }
            }
            else
                out[kick] = -1;
        }
        else if (maxCount >= 3 && secondCount >= 2) {
            category = 6;
            int[] out = result;
            int[] ranks = rankCounts;
            int[] cards = hand;
            int tripRank = 0;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 3)
                    tripRank = r - 1;
            int idx = 1, kick = 1;
            while (kick <= 3) {
                if (cards[idx] != -1 && cards[idx] % 13 == tripRank) {
                    out[kick] = cards[idx];
                    kick++;
                }
                idx++;
            }
            // The scan goes down from the ace slot for the highest other rank holding two or more
            // cards, so a second three-of-a-kind can serve as the pair. With three cards each of
            // ranks 9 and 7, tripRank is 9 and pairRank is 7. Because secondCount is at least 2,
            // such a rank exists and the loop ends.
            int pairCandidate = 13, pairRank = -1;
            while (pairRank < 0) {
                if (ranks[pairCandidate] >= 2 && pairCandidate - 1 != tripRank)
                    pairRank = pairCandidate - 1;
                else
                    pairCandidate--;
            }
            int j = 1;
            while (kick <= 5) {
                if (cards[j] != -1 && cards[j] % 13 == pairRank) {
                    out[kick] = cards[j];
                    kick++;
                }
                j++;
            }
        }
        else if (maxSuit >= 5) {
            category = 5;
            pickFlushCards(hand, rankCounts, result);
        }
        else if (longestRun >= 5) {
            category = 4;
            int[] out = result;
            int[] ranks = rankCounts;
            int[] cards = hand;
            // The run is recomputed here with the same ace-low seeding. straightTop ends at the
            // highest rank where a run of five ends.
            int straightRun = ranks[13] >= 1 ? 1 : 0, straightTop = 0;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 1) {
                    if (++straightRun >= 5)
                        straightTop = r - 1;
                }
                else
                    straightRun = 0;
            // straightTop is at least 3 in this branch, because a run can end at rank 3 only with
            // the ace counted low. The inner scan keeps the last matching card of each rank, so
            // hand order decides which suit appears.
            if (straightTop > 3) {
                for (int k = 1; k <= 5; k++)
                    for (int j = 1; j <= cards[0]; j++)
                        if (cards[j] != -1 && cards[j] % 13 == straightTop + 1 - k)
                            out[k] = cards[j];
            }
            else if (straightTop == 3) {
                // Ace-low straight: the ace fills the last slot
                for (int k = 1; k <= 4; k++)
                    for (int j = 1; j <= cards[0]; j++)
                        if (cards[j] != -1 && cards[j] % 13 == straightTop + 1 - k)
                            out[k] = cards[j];
                for (int k = 1; k <= cards[0]; k++)
                    if (cards[k] != -1 && cards[k] % 13 == 12)
                        out[5] = cards[k];
            }
        }
        else if (maxCount >= 3) {
            category = 3;
            int[] out = result;
            int[] ranks = rankCounts;
            int[] cards = hand;
            int tripRank = 0;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 3)
                    tripRank = r - 1;
            int idx = 1, kick = 1;
            while (kick <= 3) {
                if (cards[idx] != -1 && cards[idx] % 13 == tripRank) {
                    out[kick] = cards[idx];
                    kick++;
                }
                idx++;
            }
            // kickerA is the highest rank other than the three of a kind. kickerB only scans slots
            // 1..kickerA, meaning ranks below kickerA, so it is the next one down. For three 4s
            // with ranks 11 and 8 present, kickerA is 11 and kickerB is 8.
            int kickerA = -1;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 1 && r - 1 != tripRank)
                    kickerA = r - 1;
            int kickerB = -1;
            for (int j = 1; j <= kickerA; j++)
                if (ranks[j] >= 1 && j - 1 != tripRank)
                    kickerB = j - 1;
            // When a kicker rank is missing, -1 fills its slot and kick still advances, so the
            // next kicker lands in its own position.
            if (kickerA != -1) {
                int j = 1;
                while (kick <= 4) {
                    if (cards[j] != -1 && cards[j] % 13 == kickerA) {
                        out[kick] = cards[j];
                        kick++;
                    }
                    j++;
                }
            }
            else {
                out[kick] = -1;
                kick++;
            }
            if (kickerB != -1) {
                int j = 1;
                while (kick <= 5) {
                    if (cards[j] != -1 && cards[j] % 13 == kickerB) {
                        out[kick] = cards[j];
                        kick++;
                    }
                    j++;
                }
            }
            else
                out[kick] = -1;
        }
        else if (maxCount >= 2 && secondCount >= 2) {
            category = 2;
            int[] out = result;
            int[] ranks = rankCounts;
            int[] cards = hand;
            // pairHigh is the highest paired rank and pairLow the next highest. With three pairs,
            // the lowest can still become the kicker, because kickerRank excludes only these two
            // ranks.
            int pairHigh = 0, pairLow = 0;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 2)
                    pairHigh = r - 1;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 2 && r - 1 != pairHigh)
                    pairLow = r - 1;
            int idx = 1, kick = 1;
            while (kick <= 2) {
                if (cards[idx] != -1 && cards[idx] % 13 == pairHigh) {
                    out[kick] = cards[idx];
                    kick++;
                }
                idx++;
            }
            int j = 1;
            while (kick <= 4) {
                if (cards[j] != -1 && cards[j] % 13 == pairLow) {
                    out[kick] = cards[j];
                    kick++;
                }
                j++;
            }
            // kickerRank is the highest remaining rank. Without one, as in a four-card hand, slot
            // 5 gets -1.
            int kickerRank = -1;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 1 && r - 1 != pairHigh && r - 1 != pairLow)
                    kickerRank = r - 1;
            if (kickerRank != -1) {
                int m = 1;
                while (kick <= 5) {
                    if (cards[m] != -1 && cards[m] % 13 == kickerRank) {
                        out[kick] = cards[m];
                        kick++;
                    }
                    m++;
                }
            }
            else
                out[kick] = -1;
        }
        else if (maxCount >= 2) {
            category = 1;
            int[] out = result;
            int[] ranks = rankCounts;
            int[] cards = hand;
            int pairRank = 0;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 2)
                    pairRank = r - 1;
            int idx = 1, kick = 1;
            while (kick <= 2) {
                if (cards[idx] != -1 && cards[idx] % 13 == pairRank) {
                    out[kick] = cards[idx];
                    kick++;
                }
                idx++;
            }
            // Each kicker scan stops below the previous kicker's rank, giving the three highest
            // ranks apart from the pair, in descending order. Any of them is -1 when the hand runs
            // out of ranks.
            int kickerA = -1;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 1 && r - 1 != pairRank)
                    kickerA = r - 1;
            int kickerB = -1;
            for (int j = 1; j <= kickerA; j++)
                if (ranks[j] >= 1 && j - 1 != pairRank)
                    kickerB = j - 1;
            int kickerC = -1;
            for (int k = 1; k <= kickerB; k++)
                if (ranks[k] >= 1 && k - 1 != pairRank)
                    kickerC = k - 1;
            if (kickerA != -1) {
                int m = 1;
                while (kick <= 3) {
                    if (cards[m] != -1 && cards[m] % 13 == kickerA) {
                        out[kick] = cards[m];
                        kick++;
                    }
                    m++;
                }
            }
            else {
                out[kick] = -1;
                kick++;
            }
            if (kickerB != -1) {
                int m = 1;
                while (kick <= 4) {
                    if (cards[m] != -1 && cards[m] % 13 == kickerB) {
                        out[kick] = cards[m];
                        kick++;
                    }
                    m++;
                }
            }
            else {
                out[kick] = -1;
                kick++;
            }
            if (kickerC != -1) {
                int m = 1;
                while (kick <= 5) {
                    if (cards[m] != -1 && cards[m] % 13 == kickerC) {
                        out[kick] = cards[m];
                        kick++;
                    }
                    m++;
                }
            }
            else
                out[kick] = -1;
        }
        else {
            category = 0;
            int[] out = result;
            int[] ranks = rankCounts;
            int[] cards = hand;
            // The five nested scans each stop below the previous result, giving the five highest
            // ranks in descending order. With fewer cards the trailing ones stay -1.
            int kicker5 = -1;
            for (int r = 1; r <= 13; r++)
                if (ranks[r] >= 1)
                    kicker5 = r - 1;
            int kicker4 = -1;
            for (int r = 1; r <= kicker5; r++)
                if (ranks[r] >= 1)
                    kicker4 = r - 1;
            int kicker3 = -1;
            for (int r = 1; r <= kicker4; r++)
                if (ranks[r] >= 1)
                    kicker3 = r - 1;
            int kicker2 = -1;
            for (int r = 1; r <= kicker3; r++)
                if (ranks[r] >= 1)
                    kicker2 = r - 1;
            int kicker1 = -1;
            for (int r = 1; r <= kicker2; r++)
                if (ranks[r] >= 1)
                    kicker1 = r - 1;
            int kick = 1;
            if (kicker5 != -1) {
                int m = 1;
                // This bound collects exactly one card, for the top rank. The later loops raise
                // the bound one slot at a time.
                while (kick <= 1) {
                    if (cards[m] != -1 && cards[m] % 13 == kicker5) {
                        out[kick] = cards[m];
                        kick++;
                    }
                    m++;
                }
            }
            else {
                out[1] = -1;
                kick++;
            }
            if (kicker4 != -1) {
                int m = 1;
                while (kick <= 2) {
                    if (cards[m] != -1 && cards[m] % 13 == kicker4) {
                        out[kick] = cards[m];
                        kick++;
                    }
                    m++;
                }
            }
            else {
                out[kick] = -1;
                kick++;
            }
            if (kicker3 != -1) {
                int m = 1;
                while (kick <= 3) {
                    if (cards[m] != -1 && cards[m] % 13 == kicker3) {
                        out[kick] = cards[m];
                        kick++;
                    }
                    m++;
                }
            }
            else {
                out[kick] = -1;
                kick++;
            }
            if (kicker2 != -1) {
                int m = 1;
                while (kick <= 4) {
                    if (cards[m] != -1 && cards[m] % 13 == kicker2) {
                        out[kick] = cards[m];
                        kick++;
                    }
                    m++;
                }
            }
            else {
                out[kick] = -1;
                kick++;
            }
            if (kicker1 != -1) {
                int m = 1;
                while (kick <= 5) {
                    if (cards[m] != -1 && cards[m] % 13 == kicker1) {
                        out[kick] = cards[m];
                        kick++;
                    }
                    m++;
                }
            }
            else
                out[kick] = -1;
        }
        // The list length is fixed at five. Every branch above has already written slots 1..5,
        // with -1 standing in for absent cards.
        result[0] = 5;
        return category;
    }

    /**
     * Sets buf[0] to the number of cards that decide each category evaluateHand returns: 1 for
     * high card, 2 for a pair, 3 for three of a kind, 4 for two pairs or four of a kind, and 5 for
     * the run, flush, full-house and suited-run categories and for -1. Any other value leaves
     * buf[0] unchanged.
     */
    public static void setHandSize(int handType, int[] buf) {
        switch (handType) {
            case -1:
            case 4:
            case 5:
            case 6:
            case 8:
                buf[0] = 5;
                break;
            case 0:
                buf[0] = 1;
                break;
            case 1:
                buf[0] = 2;
                break;
            case 2:
            case 7:
                buf[0] = 4;
                break;
            case 3:
                buf[0] = 3;
                break;
            default:
                break;
        }
    }

    // Checks whether the given suit holds five consecutive ranks.
    private static boolean hasStraightFlush(int[] hand, byte[] straightRef, byte suit) {
        // The method reads cards 1..hand[0] through CardList.get and flags the ranks present in
        // the given suit. The run is seeded by the ace, as in evaluateHand. A run can first end at
        // rank 3, so high staying 0 means no run was found. On success the highest run end is
        // stored in straightRef[0].
        boolean[] seen = new boolean[13];
        for (int k = 0; k < 13; k++)
            seen[k] = false;
        for (int k = 0; k < hand[0]; k++)
            if (CardList.get(hand, k + 1) / 13 == suit)
                seen[CardList.get(hand, k + 1) % 13] = true;
        int run = seen[12] ? 1 : 0;
        byte high = 0;
        for (int r = 0; r < 13; r++)
            if (seen[r]) {
                if (++run >= 5)
                    high = (byte) r;
            }
            else
                run = 0;
        if (high == 0)
            return false;
        straightRef[0] = high;
        return true;
    }

    // Encodes the highest 'count' ranks not excluded as base-13 digits.
    private static int rankKickers(byte[] counts, int count, byte[] excluded) {
        // The method picks ranks from the top down, skipping ranks with no cards and the two
        // excluded ranks. A value of 13 in excluded means "none", because no rank reaches 13. Each
        // pick becomes one base-13 digit, highest first: ranks 11, 7 and 3 with count 3 give
        // 11*169 + 7*13 + 3 = 2003. Callers keep count within the number of ranks available.
        int rank = 12, total = 0;
        while (count != 0) {
            while (counts[rank] == 0 || rank == excluded[0] || rank == excluded[1])
                rank--;
            count--;
            total += power13(13, count) * rank;
            rank--;
        }
        return total;
    }

    /**
     * The method works like rankKickers, but over the ranks present in one suit. Flush ranks 12,
     * 10, 6, 3, 1 give 12*13^4 + 10*13^3 + 6*169 + 3*13 + 1.
     */
    private static int suitKickers(int[] hand, int count, byte suit) {
        int total = 0;
        boolean[] seen = new boolean[13];
        for (int k = 0; k < 13; k++)
            seen[k] = false;
        for (int k = 0; k < hand[0]; k++)
            if (CardList.get(hand, k + 1) / 13 == suit)
                seen[CardList.get(hand, k + 1) % 13] = true;
        int rank = 12;
        while (count != 0) {
            while (!seen[rank])
                rank--;
            count--;
            total += power13(13, count) * rank;
            rank--;
        }
        return total;
    }

    /**
     * Slot 0 keeps the original value, and slot i holds the digit for 13^(i-1), so the highest
     * index is the most significant digit. For value 200 and length 3: 200 / 169 = 1 goes into
     * slot 3, 31 / 13 = 2 into slot 2, and 5 into slot 1.
     */
    private static int[] toBase13Digits(int value, int length) {
        int[] digits = new int[length + 1];
        digits[0] = value;
        while (length != 0) {
            length--;
            digits[length + 1] = value / power13(13, length);
            value %= power13(13, length);
        }
        return digits;
    }

    // Always multiplies by 13; the base argument is ignored.
    private static int power13(int base, int exp) {
        // exp 0 returns 1. 13^5 = 371293 is the category multiplier in encodeHand, leaving five
        // base-13 digits for ranks below it.
        int result = 1;
        while (exp-- > 0)
            result *= 13;
        return result;
    }

    // Returns category * 13^5 plus the base-13 encoded ranks that break ties.
    public static int encodeHand(int[] hand) {
        // handSize is capped at 5, the number of cards that count toward a hand. It sets how many
        // kicker digits are appended.
        int straight = 0, flush = 0;
        byte handSize = (byte) (hand[0] >= 5 ? 5 : hand[0]),
                countHist[] = new byte[6],
                rankTally[] = new byte[13];
        byte[][] topRanks = new byte[6][2];
        byte straightHigh = 0, suitTally[] = new byte[4], flushSuit = 0;
        for (int k = 0; k < 13; k++)
            rankTally[k] = 0;
        for (int k = 0; k < 4; k++)
            suitTally[k] = 0;
        for (int k = 0; k <= 5; k++)
            countHist[k] = 0;
        // countHist[c] counts the ranks holding exactly c cards. Each card moves its rank from
        // bucket c-1 to bucket c. For example, a second king raises countHist[2] and lowers
        // countHist[1].
        for (int idx = 0; idx < hand[0]; idx++) {
            int card = CardList.get(hand, idx + 1);
            byte rank = (byte) (card % 13), suit = (byte) (card / 13);
            rankTally[rank]++;
            countHist[rankTally[rank]]++;
            if (rankTally[rank] != 0)
                countHist[rankTally[rank] - 1]--;
            if (++suitTally[suit] >= 5) {
                flush = 1;
                flushSuit = suit;
            }
        }
        // This is the same ace-low seeding as the other run scans. straightHigh keeps the last
        // rank where a run of five or more ends.
        byte run = (byte) (rankTally[12] != 0 ? 1 : 0);
        for (int k = 0; k < 6; k++) {
            topRanks[k][0] = 13;
            topRanks[k][1] = 13;
        }
        // Ranks are visited in ascending order, so topRanks[c][0] ends as the highest rank with
        // exactly c cards and topRanks[c][1] as the next one. The value 13 marks an empty entry.
        for (int k = 0; k < 13; k++) {
            if (rankTally[k] != 0) {
                if (++run >= 5) {
                    straight = 1;
                    straightHigh = (byte) k;
                }
            }
            else
                run = 0;
            byte count = rankTally[k];
            if (count != 0) {
                topRanks[count][1] = topRanks[count][0];
                topRanks[count][0] = (byte) k;
            }
        }
        byte[] straightRef = {straightHigh};
        int code;
        // Each branch puts the category on the 13^5 digit and its deciding ranks below, so a plain
        // integer comparison orders hands. Category 9 is used when some rank has five cards.
        if (countHist[5] != 0) {
            code = 9 * power13(13, 5) + topRanks[5][0];
        }
        else if (straight != 0 && flush != 0 &&
                 hasStraightFlush(hand, straightRef, flushSuit)) {
            // hasStraightFlush replaces straightRef[0] with the run's high rank in the flush suit,
            // which can differ from straightHigh over all suits.
            code = 8 * power13(13, 5) + straightRef[0];
        }
        else if (countHist[4] != 0) {
            // The quad rank goes into the 13s digit and the kicker into the units. topRanks[4][1]
            // is reset to 13 so that rankKickers excludes only the quad rank. The kicker is added
            // only when there are five or more cards.
            code = 7 * power13(13, 5) + (topRanks[4][0] * 13);
            topRanks[4][1] = 13;
            if (hand[0] >= 5)
                code += rankKickers(rankTally, 1, topRanks[4]);
        }
        else if (countHist[3] >= 2) {
            // With two ranks of three cards, the lower one fills the pair digit. Three 9s (rank 7)
            // and three 2s (rank 0) give 6*371293 + 7*13 + 0.
            code = 6 * power13(13, 5) + topRanks[3][0] * 13 + topRanks[3][1];
        }
        else if (countHist[3] == 1 && countHist[2] != 0) {
            code = 6 * power13(13, 5) + topRanks[3][0] * 13 + topRanks[2][0];
        }
        else if (flush != 0) {
            code = 5 * power13(13, 5) + suitKickers(hand, 5, flushSuit);
        }
        else if (straight != 0) {
            code = 4 * power13(13, 5) + straightHigh;
        }
        else if (countHist[3] == 1) {
            // The three-of-a-kind rank sits on 13^2, and up to two kickers fill the lower digits.
            // For example, three 5s with ranks 12 and 9 give 3*371293 + 3*169 + 12*13 + 9.
            code = 3 * power13(13, 5) + topRanks[3][0] * power13(13, 2) +
                   rankKickers(rankTally, handSize - 3, topRanks[3]);
        }
        else if (countHist[2] >= 2) {
            // Higher pair, then lower pair, then one kicker, when handSize allows it. Any third
            // pair's rank is still available to rankKickers.
            code = 2 * power13(13, 5) + topRanks[2][0] * power13(13, 2) + topRanks[2][1] * 13 +
                   rankKickers(rankTally, handSize - 4, topRanks[2]);
        }
        else if (countHist[2] == 1) {
            // The pair rank sits on 13^3, with up to three kickers below it.
            code = power13(13, 5) + topRanks[2][0] * power13(13, 3) +
                   rankKickers(rankTally, handSize - 2, topRanks[2]);
        }
        else
            code = rankKickers(rankTally, handSize, topRanks[2]) * power13(13, 5 - handSize);
        // For high card, the kicker digits are shifted left by 13^(5 - handSize) so that short
        // hands compare on the top digits. Ranks 12 and 11 in a two-card hand give (12*13 + 11) *
        // 2197 = 366899.
        return code;
    }

    public static String describeHand(int code, int[] parts) {
        // The method splits a code from encodeHand back into its category and the remaining
        // digits. Each case divides out the digit holding the primary rank and looks up rank and
        // hand names in Texts by index.
        int category = code / power13(13, 5), rest = code % power13(13, 5);
        int index = -1;
        String text;
        switch (category) {
            case 0:
                rest /= power13(13, 4);
                text = Texts.handNames[category] + ", " + Texts.rankNames[rest];
                break;
            case 1:
                rest /= power13(13, 3);
                text = Texts.handNames[category] + ", " + Texts.rankNamesPlural[rest];
                break;
            case 2:
                index = rest / power13(13, 2);
                // For two pairs, index takes the higher pair from the 13^2 digit, and rest takes
                // the lower pair from the 13s digit.
                rest = rest % power13(13, 2) / 13;
                text = Texts.handNames[category] + ", " + Texts.rankNamesPlural[index] + " " +
                       Texts.twoPairJoiner + " " + Texts.rankNamesPlural[rest];
                break;
            case 3:
                rest /= power13(13, 2);
                text = Texts.handNames[category] + ", " + Texts.rankNamesPlural[rest];
                break;
            case 4:
                text = Texts.rankNames[rest] + " " + Texts.handNames[category];
                break;
            case 5:
                rest /= power13(13, 4);
                text = Texts.handNames[category] + " " + Texts.rankNames[rest] + " " + Texts.handNames[category];
                break;
            case 6:
                // For a full house, the 13s digit holds the three-of-a-kind rank and the units
                // digit holds the pair rank.
                index = rest % 13;
                rest /= 13;
                text = Texts.handNames[category] + ", " + Texts.rankNamesPlural[rest] + " " + Texts.fullHouseJoiner + " " + Texts.rankNamesPlural[index];
                break;
            case 7:
                rest /= 13;
                text = Texts.handNames[category] + ", " + Texts.rankNamesPlural[rest];
                break;
            case 8:
                text = Texts.rankNames[rest] + " " + Texts.handNames[category];
                break;
            case 9:
                text = Texts.handNames[category] + " " + Texts.rankNamesPlural[rest];
                break;
            default:
                text = Texts.handNames[category];
                break;
        }
        // parts receives the category, the primary rank, and a second rank for two pairs and full
        // houses. That last entry stays -1 otherwise.
        if (parts != null) {
            parts[0] = category;
            parts[1] = rest;
            parts[2] = index;
        }
        return text;
    }

    /**
     * The method keeps only the kicker digits below each category's primary ranks and spreads them
     * into digit arrays with leading zero digits. Categories 4, 6, 8 and 9 return null. The second
     * parameter is not read.
     */
    private static int[] decodeHand(int code, int unused) {
        int category = code / power13(13, 5),
                rest = code % power13(13, 5);
        int[] digits = null;
        switch (category) {
            case 0:
                digits = toBase13Digits(rest % power13(13, 4), 7);
                break;
            case 1:
                digits = toBase13Digits(rest % power13(13, 3), 5);
                break;
            case 2:
                digits = toBase13Digits(rest % power13(13, 2) % 13, 3);
                break;
            case 3:
                digits = toBase13Digits(rest % power13(13, 2), 4);
                break;
            case 5:
                digits = toBase13Digits(rest % power13(13, 4), 5);
                break;
            case 7:
                digits = toBase13Digits(rest % 13, 3);
                break;
            default:
                break;
        }
        return digits;
    }

    /**
     * The method returns the first differing kicker rank of each code as {left, right}. {13, 13}
     * means no such kicker: a null decode, different primary ranks, or equal kickers.
     */
    public static int[] findDifferingCards(int code1, int code2, int unused) {
        int[] left = decodeHand(code1, 7),
                right = decodeHand(code2, 7);
        int[] diff = new int[]{13, 13};
        if (left == null || right == null)
            return diff;
        // Subtracting the kicker value left in slot 0 leaves category plus primary ranks. Only
        // when those match are the kicker digits compared, from the most significant down. For
        // example, pairs of 8s with kickers 12, 11, 3 versus 12, 11, 1 first differ at the units
        // digit, giving {3, 1}.
        if (code1 - left[0] == code2 - right[0] && left[0] != right[0])
            for (int k = left.length - 1; k > 0; k--)
                if (left[k] != right[k]) {
                    diff[0] = left[k];
                    diff[1] = right[k];
                    return diff;
                }
        return diff;
    }

    /**
     * Unlike countRanksAndSuits, this method skips no slot while tallying suits. On equal counts
     * the lowest suit index is kept, because only a strictly larger count replaces major.
     */
    public static void keepMajoritySuit(int[] hand, int[] result) {
        ArrayUtil.clear(suitCounts);
        ArrayUtil.clear(result);
        for (int k = 1; k <= hand[0]; k++)
            suitCounts[hand[k] / 13]++;
        int major = 0;
        for (int s = 0; s < suitCounts.length; s++)
            if (suitCounts[s] > suitCounts[major])
                major = s;
        // A majority of one card or none leaves result as cleared. Otherwise every card of that
        // suit is appended and then sorted.
        if (suitCounts[major] <= 1)
            return;
        for (int k = 1; k <= hand[0]; k++)
            if (hand[k] / 13 == major)
                CardList.add(result, hand[k]);
        CardList.sort(result);
    }

    // Slides a five-rank window (ace counted low and high) to score straight chances.
    public static int scoreHand(int[] hand) {
        // flag starts at 3 and is copied to lastHandFlag at the end.
        int score = 0, flag = 3;
        countRanksAndSuits(hand, rankCounts);
        // Slot 0 mirrors the ace count, so windows over slots 0..13 treat the ace as both below
        // the deuce and above the king.
        rankCounts[0] = rankCounts[13];
        int sum = 0, open = 5, lastZero = -1;
        // open counts the ranks missing from the current window, and sum counts its cards. Each
        // present rank entering the window lowers open; once k reaches 5, the rank leaving raises
        // it again.
        for (int k = 0; k < 14; k++) {
            if (rankCounts[k] > 0) {
                open--;
                sum += rankCounts[k];
            }
            else
                lastZero = k;
            if (k - 5 >= 0) {
                sum -= rankCounts[k - 5];
                if (rankCounts[k - 5] > 0)
                    open++;
            }
            // Every complete window (k >= 4) holding at least one card adds a table cell. sum > 0
            // keeps open at 4 or below, so the column stays within 0..3.
            if (k - 4 >= 0 && sum > 0 && open > 0)
                score += handScoreTable[hand[0] - 1][open - 1];
            // A window with no missing rank is a complete run. The score jumps to 1000000, flag
            // becomes 0, and the scan stops.
            if (open == 0) {
                score = 1000000;
                flag = 0;
                break;
            }
            // With exactly one rank missing, lastZero is that gap. A gap at either end of the
            // window sets flag to 1, and a gap inside sets 2. Once flag is 1, later windows leave
            // it alone.
            if (open == 1 && flag != 0 && flag != 1)
                if (lastZero != k && lastZero != k - 4)
                    flag = 2;
                else
                    flag = 1;
        }
        // The flag is published through the shared static, so callers must read it before the next
        // scoreHand call.
        lastHandFlag = flag;
        return score;
    }

}
