/*
 * Abstract base for one-argument operators, so init needs exactly one child expression.
 */
package de.solvirix.RandomArt;

/**
 * Operator with one argument
 */
public abstract class AbstractRAOperatorA1 extends AbstractRAOperator {
  public AbstractRAOperatorA1(RAPRNG prng) {
    super(prng);
  }

  public int getArity() {
    return 1;
  }

}
