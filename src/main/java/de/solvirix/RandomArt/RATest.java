/*
 * Test window that fills a 15-column grid with 120 random-art images for the seeds TEST0 to
 * TEST119. Each image sits in a titled group whose tooltip shows the numeric seed and the printed
 * expression tree. The constructor builds the shell and runs the SWT event loop until the shell
 * closes. A helper thread only queues one runnable on the display, and that runnable creates every
 * widget and image on the UI thread.
 */
package de.solvirix.RandomArt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Test suite that generates a lot of images
 */
public class RATest {
  private Shell sShell;

  public static void main(String[] args) {
    new RATest();
    System.exit(0);
  }

  /**
   * Display.getDefault makes this the UI thread. The runnable queued by FillImages executes inside
   * readAndDispatch here.
   */
  public RATest() {
    Display display = Display.getDefault();
    createSShell();
    sShell.open();
    while (!sShell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  private void createSShell() {
    sShell = new Shell();
    sShell.setText("Random Art Testbed");
    sShell.setLayout(new GridLayout());

    ScrolledComposite sc = new ScrolledComposite(sShell, SWT.V_SCROLL);
    sc.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    Composite c = new Composite(sc, SWT.BORDER);
    c.setLayout(new GridLayout(15, true));

    // Starting the thread before setContent works because the queued runnable cannot run until the
    // event loop dispatches it, after createSShell returns.
    new FillImages(c).start();

    sc.setContent(c);
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);
    // c is still empty here, so the fill runnable raises the minimum height afterwards.
    sc.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
  }

  class FillImages extends Thread {
    private Composite c;
    private GridData gd;

    public FillImages(final Composite c) {
      this.setName("FillImageThread");
      this.c = c;
      // Template hints taken from RAImage's default image size when the thread is constructed.
      this.gd = new GridData(GridData.FILL, GridData.FILL, true, true);
      this.gd.minimumWidth = RAImage.getDefaultWidth();
      this.gd.widthHint = RAImage.getDefaultWidth();
      this.gd.minimumHeight = RAImage.getDefaultHeight();
      this.gd.heightHint = RAImage.getDefaultHeight();
    }

    public void run() {
      c.getDisplay().asyncExec(new Runnable() {
        @Override
        public void run() {
          for (int i = 0; i < 120; i++) {
            final String seed = "TEST" + i;
            // The String overload of RAImage.create hashes the seed the same way, so the tooltip
            // shows the tree that is rendered.
            String tt = "seed: " + seed.hashCode() + "\n\n" + RAImage.printExprTree(seed.hashCode());
            Group g = new Group(c, SWT.SHADOW_ETCHED_IN);
            g.setText(seed);
            g.setLayout(new GridLayout());
            g.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
            g.setToolTipText(tt);
            final Image img = RAImage.create(seed, g.getDisplay());
            Canvas canvas = new Canvas(g, SWT.NONE);
            canvas.addPaintListener(new PaintListener() {
              public void paintControl(PaintEvent e) {
                e.gc.drawImage(img, 0, 0);
              }
            });
            // Each canvas gets its own GridData with the size hints.
            GridData gdCanvas = new GridData(GridData.FILL, GridData.FILL, true, true);
            gdCanvas.minimumWidth = gd.minimumWidth;
            gdCanvas.widthHint = gd.widthHint;
            gdCanvas.minimumHeight = gd.minimumHeight;
            gdCanvas.heightHint = gd.heightHint;
            canvas.setLayoutData(gdCanvas);
            canvas.setToolTipText(tt);
            // Packing after each group lets the composite grow row by row as images are added.
            c.pack(true);
            c.update();
          }
          // the scroll area scrolls down to the last row of the filled composite
          ((ScrolledComposite) c.getParent()).setMinHeight(c.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        }
      });
    }
  }

}
