/*
 * Stand-in for the player SDK's playback control parameter holders
 * (com.quaradex.android.media.player.PlaybackControls). Each keeps the policy string it was built
 * from and the numbers in it (comma separated); the stand-in player only records them.
 */
package com.quaradex.android.media.player;

import java.util.ArrayList;
import java.util.List;

public class PlaybackControls {

    static List<Double> parseNumbers(String policy) {
        List<Double> values = new ArrayList<Double>();
        if (policy == null) return values;
        for (String part : policy.split("[,;: ]+")) {
            try {
                values.add(Double.valueOf(part.trim()));
            } catch (NumberFormatException e) {
                // a word in the policy (e.g. a policy name) carries no number
            }
        }
        return values;
    }

    /** ABR policy, e.g. "initial,min,max" in Mbps. */
    public static class AbrParameters {
        private final String policy;
        private final List<Double> values;

        public AbrParameters(String policy) {
            this.policy = policy;
            this.values = parseNumbers(policy);
        }

        public String getPolicy() { return policy; }

        public List<Double> getValues() { return values; }

        @Override
        public String toString() { return "AbrParameters{" + policy + "}"; }
    }

    /** Buffering policy, e.g. the seconds buffered before play starts. */
    public static class BufferingParameters {
        private final String policy;
        private final List<Double> values;

        public BufferingParameters(String policy) {
            this.policy = policy;
            this.values = parseNumbers(policy);
        }

        public String getPolicy() { return policy; }

        public List<Double> getValues() { return values; }

        @Override
        public String toString() { return "BufferingParameters{" + policy + "}"; }
    }
}
