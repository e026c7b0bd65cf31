/* Stand-in for the Bukkit API's NoteBlock block data: instrument, note and powered state. */
package org.bukkit.block.data.type;

import org.bukkit.Instrument;
import org.bukkit.Note;
import org.bukkit.block.data.BlockData;

/**
 * Powered state can be set but not read, unlike Bukkit's isPowered.
 */
public class NoteBlock extends BlockData {

    private Instrument instrument = Instrument.PIANO;
    private Note note = Note.natural(0, Note.Tone.F);
    private boolean powered;

    public Instrument getInstrument() { return instrument; }

    public void setInstrument(Instrument instrument) { this.instrument = instrument; }

    public Note getNote() { return note; }

    public void setNote(Note note) { this.note = note; }

    public void setPowered(boolean powered) { this.powered = powered; }
}
