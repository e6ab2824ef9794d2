/*
 * Abstract base for leaf operators: arity zero, the only kind generated at depth zero.
 */
package de.solvirix.RandomArt;

/**
 * Operator without arguments
 */
public abstract class AbstractRAOperatorA0 extends AbstractRAOperator {
  public AbstractRAOperatorA0(RAPRNG prng) {
    super(prng);
  }

  public int getArity() {
    return 0;
  }
}
