/*
 * One-argument operator applying a sine with random phase and frequency to each channel of its
 * child.
 */
package de.solvirix.RandomArt;

import java.util.List;

/**
 * Random art: Operator: Sine
 */
public class RAOSin extends AbstractRAOperatorA1 {
  protected double phase;
  protected double freq;

  public RAOSin(final RAPRNG prng) {
    super(prng);
  }

  public void init(List<AbstractRAOperator> ops) {
    super.init(ops);
    this.phase = prng.uniform(0.0, Math.PI);
    this.freq = prng.uniform(1.0, 6.0);
  }

  public double[] eval(double x, double y) {
    double[] rgb = ops.get(0).eval(x, y);

    RAUtilities.checkRGB(rgb);

    // With phase 0 and freq 2, a channel of 0.5 gives sin(1.0), about 0.84. Outputs stay within
    // [-1.0, 1.0].
    return new double[] {
        Math.sin(phase + freq*rgb[0]),
        Math.sin(phase + freq*rgb[1]),
        Math.sin(phase + freq*rgb[2]),
    };
  }

}
