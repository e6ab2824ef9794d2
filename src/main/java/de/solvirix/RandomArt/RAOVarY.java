package de.solvirix.RandomArt;

/**
 * Random art: Operator: Y variable
 */
public class RAOVarY extends AbstractRAOperatorA0 {
  /**
   * Random art: Operator: Y variable
   * 
   * @param prng PRNG instance
   */
  public RAOVarY(final RAPRNG prng) {
    super(prng);
  }

  public double[] eval(double x, double y) {
    // The same coordinate goes to all three channels, giving grey.
    return new double[] {y, y, y};
  }

}
