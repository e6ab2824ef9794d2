package org.fenvovia.gnupg;

import java.awt.Component;
import java.awt.image.BufferedImage;

/**
 * A fingerprint that can also be shown as a pattern or played as sound through its own label.
 */
public class GnuPGFingerprintPattern extends GnuPGFingerprint
{
	//
	// ATTRIBUTES
	//

	/** A label that paints the glyphs to represent this fingerprint. */
	private GnuPGFingerprintLabel _label = new GnuPGFingerprintLabel(this);
	
	//
	// CONSTRUCTORS
	//
	
	/**
	 * A fingerprint.
	 * 
	 * @param sHex A string of hexadecimal characters that specifies a fingerprint.
	 */
	public GnuPGFingerprintPattern (String sHex)
	{
		super(sHex);
	}
	
	//
	// PUBLIC METHODS
	//

	/**
	 * A method that creates a buffered image of the glyphs that represent this fingerprint.
	 *  
	 * @return A buffered image of the glyphs that represent this fingerprint.
	 */
	public BufferedImage getImage ()
	{
		// The image has the label's preferred size, so it can be made before the label is shown.
		BufferedImage image = new BufferedImage(_label.getPreferredSize().width, _label.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
		_label.paint(image.getGraphics());
		return image;
	}
	
	/**
	 * A method that returns the component that draws the glyphs representing this fingerprint.
	 *  
	 * @return The component that draws the glyphs representing this fingerprint.
	 */
	public Component getComponent ()
	{
		return _label;
	}
	
	/**
	 * A method that plays audio to represent this fingerprint.
	 */
	public void play ()
	{
		_label.play();
	}
}
