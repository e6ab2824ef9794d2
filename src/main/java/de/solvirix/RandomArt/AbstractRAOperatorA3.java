/*
 * Abstract base for three-argument operators, so init needs exactly three child expressions.
 */
package de.solvirix.RandomArt;

/**
 * Operator with three arguments
 */
public abstract class AbstractRAOperatorA3 extends AbstractRAOperator {
  public AbstractRAOperatorA3(RAPRNG prng) {
    super(prng);
  }

  public int getArity() {
    return 3;
  }

}
