package unnamed;

public final class Codes {

    // the cheat code typed on the Play menu; only digits that do not move or select there
    public static String dialNumber = "*7931#";
}
