package de.solvirix.RandomArt;

/**
 * Random art: Operator: X variable
 */
public class RAOVarX extends AbstractRAOperatorA0 {
  /**
   * Random art: Operator: X variable
   * 
   * @param prng PRNG instance
   */
  public RAOVarX(final RAPRNG prng) {
    super(prng);
  }

  public double[] eval(double x, double y) {
    // The same coordinate goes to all three channels, giving grey.
    return new double[] {x, x, x};
  }

}
