// The words describeHand builds its text from.
public final class Texts {

    // Indexed by the category encodeHand returns, 0 to 9.
    public static final String[] handNames = {"high card", "pair", "two pair", "three of a kind",
            "straight", "flush", "full house", "four of a kind", "straight flush", "five of a kind"};
    // Indexed by rank, 0 (two) to 12 (ace).
    public static final String[] rankNames = {"two", "three", "four", "five", "six", "seven",
            "eight", "nine", "ten", "jack", "queen", "king", "ace"};
    public static final String[] rankNamesPlural = {"twos", "threes", "fours", "fives", "sixes",
            "sevens", "eights", "nines", "tens", "jacks", "queens", "kings", "aces"};
    public static final String twoPairJoiner = "and";
    public static final String fullHouseJoiner = "over";
}
