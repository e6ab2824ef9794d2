package de.solvirix.RandomArt;

import java.util.List;
import java.util.Random;

/**
 * Repeatable Pseudo-Random Number Generator
 */
public class RAPRNG {
  Random prng;

  /**
   * Repeatable Pseudo-Random Number Generator
   * 
   * @param seed Seed
   */
  public RAPRNG(final long seed) {
    this.prng = new Random(seed);
  }

  /**
   * Get a random floating point number in the range [a, b[.
   * 
   * @param a Inclusive lower bound
   * @param b Exclusive upper bound
   * 
   * @return Random floating point number
   */
  public double uniform(final double a, final double b) {
    // Scales nextDouble's [0, 1[ to [a, b[.
    return prng.nextDouble() * (b - a) + a;
  }

  /**
   * Randomly select an operator
   * 
   * @param ops List of operators
   * @return Random operator
   */
  public AbstractRAOperator choice(final List<AbstractRAOperator> ops) {
    // Rounding uniform(1, n) and subtracting 1 gives an index in [0, n-1], but the end indices get
    // only half the weight of the others; an empty list throws.
    return ops.get((int) (Math.round(this.uniform(1.0, ops.size())) - 1));
  }

}
