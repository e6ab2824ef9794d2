package de.solvirix.RandomArt;

/**
 * Random art: Operator: Mix
 */
public class RAOMix extends AbstractRAOperatorA2 {
  /**
   * Random art: Operator: Mix
   * 
   * @param prng PRNG instance
   */
  public RAOMix(final RAPRNG prng) {
    super(prng);
  }

  public double[] eval(double x, double y) {
    double[] rgb1 = ops.get(0).eval(x, y);
    double[] rgb2 = ops.get(1).eval(x, y);

    RAUtilities.checkRGB(rgb1);
    RAUtilities.checkRGB(rgb2);

    // Equal weights, giving the midpoint of the two colours, which stays in [-1, 1].
    return RAUtilities.average(rgb1,  rgb2,  0.5);
  }

}
