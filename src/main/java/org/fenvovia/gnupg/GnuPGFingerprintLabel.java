package org.fenvovia.gnupg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;
import javax.swing.JLabel;

/**
 * Draws a fingerprint as coloured squares on a staggered grid and can also play it as MIDI notes.
 * Each hex digit picks one of sixteen colours.
 */
class GnuPGFingerprintLabel extends JLabel
{
	//
	// ATTRIBUTES
	//

	/** A serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** An array of colors with which to draw a fingerprint. */
	private static Color[] _aoColors = {
		new Color(255, 255, 255),
		new Color(254,   0,   9),
		new Color(254,  26,  10),
		new Color(255, 127,  13),
		new Color(255, 179,   0),
		new Color(232, 244,   4),
		new Color(112, 189,  41),
		new Color( 35, 157,  87),
		new Color( 10, 152, 141),
		new Color(  1, 154, 195),
		new Color( 31,  95, 169),
		new Color( 59,  28, 137),
		new Color(107,  16, 131),
		new Color(129,   1, 126),
		new Color(197,   1, 109),
		new Color(  0,   0,   0)
	};
	
	/** A GnuPG fingerprint. */
	private GnuPGFingerprint _fingerprint;
	
	/** The channel to use for MIDI playback. */
	private static MidiChannel _channel = null;

	/** The synthesizer to use for MIDI playback. */
	private static Synthesizer _synth = null;
	
	//
	// CONSTANTS
	//
	
	/** The number of hex digits used to encode audio. */
	private static final int LEN_HEX = 4;
	
	/** The number of bits in a fingerprint. */
	private static final int LEN_FINGERPRINT = 160;
	
	/** The number of hex digits in a fingerprint. */
	private static final int LEN_S_FINGERPRINT = LEN_FINGERPRINT / 4;
	
	/** The number of polyominoes in each fingerprint. */
	private static final int CNT_POLYS = 5;
	
	/** The number of blocks in each even row of a polyomino. */
	private static final int COLS_EVEN = CNT_POLYS - 1;

	/** The number of blocks in each odd row of a polyomino. */
	private static final int COLS_ODD = CNT_POLYS;
	
	/** The number of pixels between blocks. */
	private static final int PIX_HEX = 12;

	/** The MIDI control for modulation. */
	private static final int CONTROL_MOD = 1;
	
	/** The base millisecond interval between notes. */
	private static final int INTERVAL_BASE = 100;

	/** The millisecond interval incremented for each hex digit. */
	private static final int INTERVAL_WIDTH = 12;

	/** The base amount of modulation. */
	private static final int MOD_BASE = 0;

	/** The amount of modulation incremented for each hex digit. */
	private static final int MOD_WIDTH = 8;
	
	/** The base addend of the MIDI pitch of each C note. */
	private static final int PITCH_BASE = 24;

	/** The addend to the pitch of each note incremented for each hex digit. */
	private static final int PITCH_WIDTH = 16 / LEN_HEX;

	/** The base MIDI velocity for a note. */
	private static final int VELOCITY_BASE = 32;

	/** The MIDI velocity incremented for each hex digit. */
	private static final int VELOCITY_WIDTH = 6;
	
	//
	// CONSTRUCTORS
	//

	/**
	 * A constructor.
	 * 
	 * @param fingerprint A GnuPG fingerprint.
	 */
	public GnuPGFingerprintLabel (GnuPGFingerprint fingerprint)
	{
		_fingerprint = fingerprint;
		// Five squares of 12 pixels each way gives a 60 by 60 pixel area.
		setPreferredSize(new Dimension(CNT_POLYS * PIX_HEX, CNT_POLYS * PIX_HEX));
	}
		
	//
	// PUBLIC METHODS
	//

	/**
	 * A method that paints glyphs to represent a GnuPG fingerprint.
	 * 
	 * @see javax.swing.JLabel#paint(Graphics g)
	 */
	public void paint (Graphics g)
	{
		// Drawing expects at least LEN_S_FINGERPRINT (40) uppercase hex digits, because lowercase
		// letters give indexes past the end of the colour table.
		String sHex = _fingerprint.getHexString();
		g.setColor(Color.lightGray);
		g.fillRect(0, 0, CNT_POLYS * PIX_HEX, CNT_POLYS * PIX_HEX);
		
		// Without a fingerprint only the grey background is drawn.
		if (sHex == null)
		{
			return;
		}
		
		// for each hex digit in the fingerprint:
		int iCol = 0;
		// Even rows hold four squares shifted right by half a cell and odd rows hold five, so 40
		// digits fill 9 rows (5 of 4 and 4 of 5) of half-cell height.
		int iRow = 0;
		for (int i = 0; i < LEN_S_FINGERPRINT; i++)
		{
			// get the appropriate color:
			g.setColor(_aoColors[hex2int(sHex.charAt(i))]);

			// get the coordinate of the upper left pixel in the bounding box of this hex and draw a square:
			Point point = new Point(iCol * PIX_HEX + ((iRow % 2 == 0) ? PIX_HEX / 2: 0), iRow * PIX_HEX / 2);
			// Each square is half a cell wide, centred in its cell by a quarter-cell margin.
			g.fillRect(point.x + PIX_HEX / 4, point.y + PIX_HEX / 4, PIX_HEX / 2, PIX_HEX / 2);
			
			// if this column is at the end of an even or an odd row, go to the first column of the next row:
			iCol++;
			// Row lengths alternate between four and five.
			if (iCol >= ((iRow % 2 == 0) ? COLS_EVEN : COLS_ODD))
			{
				iCol = 0;
				iRow++;
			}
		}
	}
	
	/**
	 * A method that translates a fingerprint into MIDI audio.
	 */
	public void play ()
	{
		// if a synthesizer has not been created, create it:
		if (_synth == null)
		{
			// The synthesizer and channel are static, so every label shares them after the first
			// play.
			try
			{
				_synth = MidiSystem.getSynthesizer();
				_synth.open();
				_channel = _synth.getChannels()[0];
			}
			catch (MidiUnavailableException ex)
			{
				// If MIDI is unavailable, _channel stays null and the note loop below fails
				// silently inside its catch; the next play tries again.
				System.out.println(ex.toString());
				_synth = null;
			}
		}

		// parse the fingerprint, using four hex digits to specify a note:
		String sHex = _fingerprint.getHexString();
		// Without a fingerprint nothing is played.
		if (sHex == null)
		{
			return;
		}
		// Each group of four digits gives pitch, velocity, modulation and duration. The length
		// must be a multiple of four, or charAt runs past the end.
		for (int i = 0; i < sHex.length(); i += LEN_HEX)
		{
			// With a width of 4 the pitch runs 24 to 84, velocity 32 to 122, modulation 0 to 120
			// and the interval 100 to 280 ms.
			int iNote = PITCH_BASE + (hex2int(sHex.charAt(i)) * PITCH_WIDTH);
			int iVelocity = VELOCITY_BASE + (hex2int(sHex.charAt(i + 1)) * VELOCITY_WIDTH);
			int iMod = MOD_BASE + (hex2int(sHex.charAt(i + 2)) * MOD_WIDTH);
			int iInterval = INTERVAL_BASE + (hex2int(sHex.charAt(i + 3)) * INTERVAL_WIDTH);

			// set the modulation, play the note, sleep, and turn off the note:
			try
			{
				// Playback blocks the calling thread for the sum of the intervals; any exception
				// only skips that note.
				_channel.controlChange(CONTROL_MOD, iMod);
				_channel.noteOn(iNote, iVelocity);
				Thread.sleep(iInterval);
				_channel.allNotesOff();
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	//
	// PRIVATE METHODS
	//
	
	/**
	 * A method that returns the integer value of a hex character.
	 * 
	 * @param c A character between '0' and '9' or 'A' and 'F'.
	 * @return the integer value of a hex character.
	 */
	private int hex2int (char c)
	{
		// Expects '0'-'9' or uppercase 'A'-'F'; for example 'C' gives 12.
		return (c >= 'A') ? c + 10 - 'A' : c - '0';
	}
}
