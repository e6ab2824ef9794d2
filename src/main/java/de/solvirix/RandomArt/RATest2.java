/*
 * Test window showing one random-art image beside a "Seed:" label in a two-column group. The seed
 * string is empty but not null, so RAImage.create takes the seeded path rather than drawing the
 * plain background image. The constructor runs the SWT event loop until the shell is closed, and
 * then main exits.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Test window that shows a single image
 */
public class RATest2 {
  private Shell sShell;

  public static void main(String[] args) {
    new RATest2();
    System.exit(0);
  }

  /**
   * Display.getDefault makes this thread the UI thread that runs the loop below.
   */
  public RATest2() {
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

    Group g = new Group(c, SWT.SHADOW_ETCHED_IN);
    g.setLayout(new GridLayout(2, false));
    g.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
    Label l = new Label(g, SWT.NONE);
    l.setText("Seed:");
    final Image img = RAImage.create("", g.getDisplay());
    Canvas canvas = new Canvas(g, SWT.NONE);
    // The listener draws the image at the canvas origin each time the canvas repaints.
    canvas.addPaintListener(new PaintListener() {
      public void paintControl(PaintEvent e) {
        e.gc.drawImage(img, 0, 0);
      }
    });
    c.pack(true);
    c.update();

    sc.setContent(c);
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);
    // The minimum size is computed after packing, so the scroll area can show the whole group.
    sc.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
  }
}
