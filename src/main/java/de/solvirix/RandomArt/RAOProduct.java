package de.solvirix.RandomArt;

/**
 * Random art: Operator: Product
 */
public class RAOProduct extends AbstractRAOperatorA2 {
  /**
   * Random art: Operator: Product
   * 
   * @param prng PRNG instance
   */
  public RAOProduct(final RAPRNG prng) {
    super(prng);
  }

  public double[] eval(double x, double y) {
    double[] rgb1 = ops.get(0).eval(x, y);
    double[] rgb2 = ops.get(1).eval(x, y);

    RAUtilities.checkRGB(rgb1);
    RAUtilities.checkRGB(rgb2);

    // Multiplying values in [-1, 1] stays in [-1, 1], so checkRGB in the parent passes.
    return new double[] {
        rgb1[0] * rgb2[0],
        rgb1[1] * rgb2[1],
        rgb1[2] * rgb2[2],
    };
  }

}
