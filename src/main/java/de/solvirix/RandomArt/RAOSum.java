package de.solvirix.RandomArt;

/**
 * Random art: Operator: Sum
 */
public class RAOSum extends AbstractRAOperatorA2 {
  /**
   * Random art: Operator: Sum
   * 
   * @param prng PRNG instance
   */
  public RAOSum(final RAPRNG prng) {
    super(prng);
  }

  public double[] eval(double x, double y) {
    double[] rgb1 = ops.get(0).eval(x, y);
    double[] rgb2 = ops.get(1).eval(x, y);

    RAUtilities.checkRGB(rgb1);
    RAUtilities.checkRGB(rgb2);

    // This halves the sum rather than adding, so the result stays in [-1, 1].
    return RAUtilities.average(rgb1, rgb2, 0.5);
  }

}
