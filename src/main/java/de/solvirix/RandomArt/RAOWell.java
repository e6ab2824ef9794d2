package de.solvirix.RandomArt;

/**
 * Random art: Operator: Well
 */
public class RAOWell extends AbstractRAOperatorA1 {
  /**
   * Random art: Operator: Well
   * 
   * @param prng PRNG instance
   */
  public RAOWell(final RAPRNG prng) {
    super(prng);
  }

  public double[] eval(double x, double y) {
    double[] rgb = ops.get(0).eval(x, y);

    RAUtilities.checkRGB(rgb);

    // Well sends 0 to -1 and +/-1 to 1 - 2/256 = 0.992, so the output stays in [-1, 1].
    return new double[] {
        RAUtilities.well(rgb[0]),
        RAUtilities.well(rgb[1]),
        RAUtilities.well(rgb[2]),
    };
  }

}
