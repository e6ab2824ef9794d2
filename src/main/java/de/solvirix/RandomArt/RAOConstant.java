/*
 * Leaf operator yielding one fixed color, drawn from the shared PRNG during init and returned for
 * every point.
 */
package de.solvirix.RandomArt;

import java.util.List;

/**
 * Random art: Operator: Constant
 */
public class RAOConstant extends AbstractRAOperatorA0 {
  protected double[] c;

  /**
   * Random art: Operator: RGB Constant
   * 
   * @param prng PRNG instance
   */
  public RAOConstant(final RAPRNG prng) {
    super(prng);
  }

  public void init(List<AbstractRAOperator> ops) {
    super.init(ops);

    // All three sign draws come before all three magnitude draws. Each channel lands in ]-1.0,
    // -0.25] or [0.25, 1.0[. For example, draws of 0.3 and then 0.5 give +0.625.
    double f1 = (prng.uniform(0.0, 1.0) < 0.5)? 1.0 : -1.0;
    double f2 = (prng.uniform(0.0, 1.0) < 0.5)? 1.0 : -1.0;
    double f3 = (prng.uniform(0.0, 1.0) < 0.5)? 1.0 : -1.0;
    c = new double[] {
        prng.uniform(0.25, 1.0)*f1,
        prng.uniform(0.25, 1.0)*f2,
        prng.uniform(0.25, 1.0)*f3,
    };
  }

  public double[] eval(double x, double y) {
    return c;
  }

}
