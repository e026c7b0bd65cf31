/* Stand-in for the Bukkit API's Note: an octave and a tone. */
package org.bukkit;

public final class Note {

    public enum Tone { G, A, B, C, D, E, F }

    private final int octave;
    private final Tone tone;

    private Note(int octave, Tone tone) {
        this.octave = octave;
        this.tone = tone;
    }

    public static Note natural(int octave, Tone tone) { return new Note(octave, tone); }

    public Tone getTone() { return tone; }

    public int getOctave() { return octave; }
}
