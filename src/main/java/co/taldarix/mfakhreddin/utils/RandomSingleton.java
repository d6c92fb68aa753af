package co.taldarix.mfakhreddin.utils;

import java.util.Random;

public class RandomSingleton {
    private static final Random random = new Random();

    public static Random getRandom(){
        // One generator is shared by the whole game.
        return random;
    }
}
