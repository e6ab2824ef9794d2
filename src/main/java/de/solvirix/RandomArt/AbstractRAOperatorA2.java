/*
 * Abstract base for two-argument operators, so init needs exactly two child expressions.
 */
package de.solvirix.RandomArt;

/**
 * Operator with two arguments
 */
public abstract class AbstractRAOperatorA2 extends AbstractRAOperator {
  public AbstractRAOperatorA2(RAPRNG prng) {
    super(prng);
  }

  public int getArity() {
    return 2;
  }

}
