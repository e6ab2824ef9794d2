package de.solvirix.RandomArt;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Generate a random art image
 * 
 */
public class RAImage {
  private static int dheight = 48;
  private static int dwidth = 48;
  private static Rectangle dbounds = new Rectangle(0, 0, dwidth, dheight);

  /**
   * Generate a random expression tree.
   * 
   * @param prng PRNG instance
   * @param ops List of available operators
   * @param k Depth of the expression tree
   * @return The root of the expression tree
   */
  private static AbstractRAOperator generate(final RAPRNG prng, final List<AbstractRAOperator> ops, final int k) {
    // At depth zero only leaves (arity 0) are allowed, so every path ends at exactly depth 7.
    if (k <= 0) {
      AbstractRAOperator op = (AbstractRAOperator) prng.choice(RAUtilities.filterOperatorsByArity(ops, 0, 0)).clone();
      op.init(null);
      return op;
    }

    // Inner nodes draw only from operators with arity 1 or more; the picked template is cloned so
    // each node holds its own parameters.
    AbstractRAOperator op = (AbstractRAOperator) prng.choice(RAUtilities.filterOperatorsByArity(ops, 1, null)).clone();
    List<AbstractRAOperator> args = new LinkedList<AbstractRAOperator>();
    // Children are generated before init, so the PRNG draws for child parameters come before the
    // parent's; changing this order changes every image for a given seed.
    for (int i = 0; i < op.getArity(); i++) {
      args.add(generate(prng, ops, k - 1));
    }
    op.init(args);
    return op;
  }

  /**
   * Set the default bounds of generated images
   * 
   * @param width Width in pixels
   * @param height Height in pixels
   */
  public static void setDefaultBounds(int width, int height) {
    // Only a real change makes a new Rectangle, so repeated calls with the same size keep the
    // shared object.
    if (dwidth != width || dheight != height) {
      dwidth = width;
      dheight = height;
      dbounds = new Rectangle(0, 0, width, height);
    }
  }

  /**
   * Get the default width of generated images
   * 
   * @return Width in pixels
   */
  public static int getDefaultWidth() {
    return dwidth;
  }

  /**
   * Get the default height of generated images
   * 
   * @return Height in pixels
   */
  public static int getDefaultHeight() {
    return dheight;
  }

  /**
   * Create an image, or a plain null-image if no seed
   * was specified.
   * 
   * @param seed String seed or null
   * @param dev SWT display
   * 
   * @return Image with default size
   */
  public static Image create(String seed, Device dev) {
    return create(seed, dev, dbounds);
  }

  /**
   * Create an image
   * 
   * @param seed Numeric seed
   * @param dev SWT display
   * 
   * @return Image with default size
   */
  public static Image create(long seed, Device dev) {
    return create(seed, dev, dbounds);
  }

  /**
   * Create an image, or a plain null-image if no seed
   * was specified.
   * @see {@link RAImage#create(long, Device, int, int)}.
   * 
   * @param seed String seed or null
   * @param dev SWT display
   * @param width Width in pixels
   * @param height Height in pixels
   * 
   * @return Image
   */
  public static Image create(String seed, Device dev, int width, int height) {
    return create(seed, dev, new Rectangle(0, 0, width, height));
  }

  /**
   * Create an image
   * 
   * @param seed Numeric seed
   * @param dev SWT display
   * @param width Width in pixels
   * @param height Height in pixels
   * 
   * @return Image
   */
  public static Image create(long seed, Device dev, int width, int height) {
    return create(seed, dev, new Rectangle(0, 0, width, height));
  }

  /**
   * Create a null-Image or an image
   * 
   * @param seed String seed or null
   * @param dev SWT display
   * @param bounds Image bounds
   * 
   * @return Image
   */
  protected static Image create(String seed, Device dev, Rectangle bounds) {
    if (seed != null) {
      return create(getSeed(seed), dev, bounds);
    }

    // Seed null gives a plain image filled with the widget background colour.
    Image img = new Image(dev, bounds);

    GC gc = new GC(img);
    gc.setBackground(dev.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    gc.fillRectangle(bounds);
    gc.dispose();

    return img;
  }

  /**
   * Create an image
   * 
   * @param seed Numeric seed
   * @param dev SWT display
   * @param bounds Image bounds
   * 
   * @return Image
   */
  protected static Image create(long seed, Device dev, Rectangle bounds) {
    Image img = new Image(dev, bounds);

    GC gc = new GC(img);
    AbstractRAOperator exprTree = getExprTree(seed);
    for (int x = 0; x < bounds.width; x++) {
      for (int y = 0; y < bounds.height; y++) {
        Rectangle rect = new Rectangle(x, y, 1, 1);
        // Maps pixel index to ]-1, 1]; with width 48, x=0 gives -0.958 and x=47 gives 1.0, so -1
        // is never reached.
        double[] rgb = exprTree.eval(((2.0 * (x + 1)) / bounds.width) - 1.0, ((2.0 * (y + 1)) / bounds.height) - 1.0);
        // Maps [-1, 1] to [0, 255]: -1 gives 0, 0 gives 127, 1 gives 255.
        Color col = new Color(dev, new RGB((int) (127.5*(1.0 + rgb[0])), (int) (127.5*(1.0 + rgb[1])), (int) (127.5*(1.0 + rgb[2]))));
        gc.setBackground(col);
        gc.fillRectangle(rect);
        col.dispose();
      }
    }
    gc.dispose();

    return img;
  }

  /**
   * Get numeric seed from string seed
   * 
   * @param seed String seed
   * 
   * @return Numeric seed
   */
  public static long getSeed(String seed) {
    return seed.hashCode();
  }

  /**
   * Get the expression tree
   * @see {@link RAImage#generate(RAPRNG, List, int)}
   * 
   * @param seed Numeric seed
   * 
   * @return Expression tree
   */
  protected static AbstractRAOperator getExprTree(long seed) {
    // A new PRNG per call keeps the tree the same for the same seed, which keeps printExprTree in
    // line with create.
    RAPRNG prng = new RAPRNG(seed);
    // The operator list is built with the same PRNG the tree uses, so constants and sine
    // parameters come from this seed.
    return generate(prng, RAUtilities.getOperators(prng), 7);
  }

  /**
   * Print the expression tree of a string seed in a human-readable format.
   * @see {@link RAImage#printExpr(AbstractRAOperator)}
   * 
   * @param seed String seed
   * 
   * @return Printable expression tree
   */
  public static String printExprTree(String seed) {
    return printExprTree(getSeed(seed));
  }

  /**
   * Print an expression tree in a human-readable format
   * 
   * @param seed Numeric seed
   * 
   * @return Printable expression tree
   */
  protected static String printExprTree(long seed) {
    AbstractRAOperator exprTree = getExprTree(seed);

    return printExpr(exprTree);
  }

  /**
   * Print an expression in a human-readable format
   * 
   * @param op Expression
   * 
   * @return Printable expression tree
   */
  protected static String printExpr(AbstractRAOperator op) {
    // Drops the leading "RAO" of the class name, so RAOSin prints as "Sin".
    String s = op.getClass().getSimpleName().replaceFirst("^RAO", "");
    s += "(";
    // Leaves have null ops and print as "Name()".
    if (op.getOps() != null) {
      s += " ";
      for (Iterator<AbstractRAOperator> it = op.getOps().iterator(); it.hasNext();) {
        s += printExpr(it.next());
        if (it.hasNext()) {
          s += ", ";
        }
      }
      s += " ";
    }
    s += ")";

    return s;
  }

}
