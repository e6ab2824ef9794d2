package de.solvirix.RandomArt;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Random art utilities
 */
public class RAUtilities {
  /**
   * Build a weighted average
   * 
   * @param c1 Color 1
   * @param c2 Color2
   * @param w Weight in [0.0, 1.0]
   * @return RGB color tuple
   */
  public static double[] average(double[] c1, double[] c2, double w) {
    return new double[] {
        c1[0]*w + (1.0-w)*c2[0],
        c1[1]*w + (1.0-w)*c2[1],
        c1[2]*w + (1.0-w)*c2[2],
    };
  }

  /**
   * Calculate well function
   * 
   * @param x x in [-1, 1]
   * 
   * @return Well value
   */
  public static double well(final double x) {
    // Here (1 + x^2)^8 grows fast: x=0 gives -1 and x=0.5 gives 1 - 2/5.96, which is about 0.66.
    return 1.0 - 2.0 / ((1.0 + x*x) * (1.0 + x*x) * (1.0 + x*x) * (1.0 + x*x) * (1.0 + x*x) * (1.0 + x*x) * (1.0 + x*x) * (1.0 + x*x));
  }

  /**
   * Calculate tent function
   * 
   * @param x x in [-1, 1]
   * 
   * @return Tent value
   */
  public static double tent(final double x) {
    // x=0.25 gives 0.5; |x| above 1 would fall below -1.
    return 1.0 - 2.0*Math.abs(x);
  }

  /**
   * Get a list of available operators
   * 
   * @param prng PRNG instance
   * 
   * @return List of operators
   */
  public static List<AbstractRAOperator> getOperators(final RAPRNG prng) {
    // Order matters: choice() indexes into the filtered list, so reordering or adding operators
    // changes every image for existing seeds.
    List<AbstractRAOperator> l = new LinkedList<AbstractRAOperator>();
    l.add(new RAOVarX(prng));
    l.add(new RAOVarY(prng));
    l.add(new RAOConstant(prng));
    l.add(new RAOSum(prng));
    l.add(new RAOProduct(prng));
    l.add(new RAOSin(prng));
    l.add(new RAOTent(prng));
    l.add(new RAOWell(prng));
    l.add(new RAOLevel(prng));
    l.add(new RAOMix(prng));
    return l;
  }

  /**
   * Filter a list of operators by a range of allowed arities
   * 
   * @param ops List of operators
   * @param minArity Minimal allowed arity or NULL
   * @param maxArity Maximal allowed arity or NULL
   * 
   * @return Filtered list of operators
   */
  public static List<AbstractRAOperator> filterOperatorsByArity(final List<AbstractRAOperator> ops, Integer minArity, Integer maxArity) {
    List<AbstractRAOperator> l = new LinkedList<AbstractRAOperator>();

    // The original instances are returned as templates, so callers must clone them before calling
    // init.
    for (Iterator<AbstractRAOperator> i = ops.iterator(); i.hasNext();) {
      AbstractRAOperator op = i.next();
      if ((minArity != null && op.getArity() < minArity) ||
          (maxArity != null && op.getArity() > maxArity)) {
        continue;
      }
      l.add(op);
    }

    return l;
  }

  /**
   * Check if RGB value is correct
   * 
   * @param rgb RGB color tuple
   */
  public static void checkRGB(double[] rgb) {
    // Every operator's output is checked here, so any value out of range or NaN in the tree stops
    // eval with an exception.
    if (rgb.length != 3) {
      throw new IllegalArgumentException("rgb.length("+rgb.length+") == 3");
    }

    for (int i = 0; i < 3; i++) {
      if (Double.isNaN(rgb[i])) {
        throw new IllegalArgumentException("-1 <= rgb["+i+"](NaN) <= 1");
      }
      if (rgb[i] < -1.0 || rgb[i] > 1.0) {
        throw new IllegalArgumentException("-1 <= rgb["+i+"]("+rgb[i]+") <= 1");
      }
    }
  }
}
