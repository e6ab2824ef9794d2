package de.solvirix.RandomArt;

/**
 * Random art: Operator: Tent
 */
public class RAOTent extends AbstractRAOperatorA1 {
  /**
   * Random art: Operator: Tent
   * 
   * @param prng PRNG instance
   */
  public RAOTent(final RAPRNG prng) {
    super(prng);
  }

  public double[] eval(double x, double y) {
    double[] rgb = ops.get(0).eval(x, y);

    RAUtilities.checkRGB(rgb);

    // Tent sends input in [-1, 1] to [-1, 1]: 0 gives 1, and +/-1 give -1.
    return new double[] {
        RAUtilities.tent(rgb[0]),
        RAUtilities.tent(rgb[1]),
        RAUtilities.tent(rgb[2]),
    };
  }

}
