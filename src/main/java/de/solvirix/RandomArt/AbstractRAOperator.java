package de.solvirix.RandomArt;

import java.security.InvalidParameterException;
import java.util.List;

public abstract class AbstractRAOperator implements Cloneable {
  protected RAPRNG prng;

  protected List<AbstractRAOperator> ops;

  /**
   * Create an operator.
   * 
   * @param prng Prng instance
   */
  public AbstractRAOperator(RAPRNG prng) {
    this.prng = prng;
  }

  /**
   * Get the arity (number of arguments) of the operator.
   * 
   * @return Arity
   */
  public abstract int getArity();

  /**
   * Evaluate the expression.
   * 
   * @param x X in ]-1.0, 1.0]
   * @param y Y in ]-1.0, 1.0]
   * 
   * @return RGB color tuple in [-1.0, 1.0].
   *         Red, green and blue are at indices 0, 1 and 2.
   */
  public abstract double[] eval (double x, double y);

  /**
   * Initialize and fill arguments.
   * 
   * @param ops List of expressions that provide the arguments
   */
  public void init(List<AbstractRAOperator> ops) {
    // A leaf may get null, and any list must match the arity exactly, or init throws.
    if ((ops == null && getArity() != 0) || (ops != null && ops.size() != getArity())) {
      throw new InvalidParameterException();
    }
    // The list is kept as given, not copied, so later changes by the caller show up in eval.
    this.ops = ops;
  }

  /**
   * Clone the operator
   */
  public Object clone() {
    try {
      // Shallow copy: prng and ops are shared, so callers must init the clone before using it.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // This shouldn't happen, since we are Cloneable
      assert(false);
      return null;
    }
  }

  /**
   * Get the operator's arguments
   * 
   * @return List of expressions that provide the arguments
   */
  public List<AbstractRAOperator> getOps() {
    return ops;
  }

}
