/*
 * For each channel, picks the first or the second color child, depending on whether the level
 * child is below a threshold drawn at init.
 */
package de.solvirix.RandomArt;

import java.util.List;

/**
 * Random art: Operator: Level
 */
public class RAOLevel extends AbstractRAOperatorA3 {
  protected double thresold;

  /**
   * Random art: Operator: Level
   * 
   * @param prng PRNG instance
   */
  public RAOLevel(final RAPRNG prng) {
    super(prng);
  }

  public void init(List<AbstractRAOperator> ops) {
    super.init(ops);

    thresold = prng.uniform(-1.0, 1.0);
  }

  public double[] eval(double x, double y) {
    double[] level = ops.get(0).eval(x, y);
    double[] rgb1 = ops.get(1).eval(x, y);
    double[] rgb2 = ops.get(2).eval(x, y);

    RAUtilities.checkRGB(level);
    RAUtilities.checkRGB(rgb1);
    RAUtilities.checkRGB(rgb2);

    // With thresold 0.2 and level {0.1, 0.5, -0.3}, the result is {rgb1[0], rgb2[1], rgb1[2]}.
    return new double[] {
        (level[0] < thresold)? rgb1[0] : rgb2[0], 
        (level[1] < thresold)? rgb1[1] : rgb2[1], 
        (level[2] < thresold)? rgb1[2] : rgb2[2], 
    };
  }

}
