/*
 * Checks the random-art generator in three ways: the command-line tool must render a seed
 * deterministically into a PNG, the test window must lay out all 120 of its images, and creating
 * an image must leave only that image allocated. Operator trees are checked for their arity rules
 * and expression printing, RGB tuples for their range, and the operator list for filtering by
 * arity.
 */
package de.solvirix.RandomArt;

import static org.junit.Assert.*;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class RandomArtTest {

	/**
	 * Runs the tool with width 64, height 40, the seed and an output path, then reads the written
	 * file back.
	 */
	private static ImageData racli(String seed, String file) {
		RACLI.main(new String[] { "64", "40", seed, file });
		// RACLI leaves its Display open, and SWT allows one at a time
		Display.getCurrent().dispose();
		return new ImageLoader().load(file)[0];
	}

	@Test
	public void racliWritesTheSeedsPicture() throws Exception {
		File dir = new File("target/randomart");
		dir.mkdirs();
		ImageData a = racli("alpha", dir + "/a.png");
		ImageData a2 = racli("alpha", dir + "/a2.png");
		ImageData b = racli("beta", dir + "/b.png");

		assertEquals(64, a.width);
		assertEquals(40, a.height);
		// The same seed gives the same pixels, and a different seed must change them.
		assertArrayEquals(a.data, a2.data);
		assertFalse(Arrays.equals(a.data, b.data));
	}

	@Test
	public void testWindowScrollsToItsLastImage() {
		final Display display = new Display();
		final int[] minHeight = { 0 };
		display.timerExec(500, new Runnable() {
			public void run() {
				ScrolledComposite sc = (ScrolledComposite) display.getShells()[0].getChildren()[0];
				// Until all 120 images exist, the check reschedules itself every 500 ms rather
				// than read a half-built layout.
				if (((Composite) sc.getContent()).getChildren().length < 120) {
					display.timerExec(500, this);
					return;
				}
				minHeight[0] = sc.getMinHeight();
				// The test relies on RATest returning once this shell is gone.
				display.getShells()[0].dispose();
			}
		});
		new RATest();
		display.dispose();
		// 120 images in rows of 15
		assertTrue(Integer.toString(minHeight[0]), minHeight[0] > 8 * RAImage.getDefaultHeight());
	}

	@Test
	public void imagesLeaveNoGraphicsBehind() {
		DeviceData data = new DeviceData();
		// With tracking on, the device lists every live graphics object, so a leak shows up as an
		// extra entry.
		data.tracking = true;
		Display display = new Display(data);
		int before = display.getDeviceData().objects.length;
		// only the images themselves are left
		RAImage.create("alpha", display);
		RAImage.create((String) null, display);
		// Two images were created, so there are two new objects; any leftover GC or colour would
		// raise the count.
		assertEquals(before + 2, display.getDeviceData().objects.length);
		display.dispose();
	}

	@Test
	public void initChecksTheArity() {
		RAPRNG prng = new RAPRNG(1);
		RAOVarX leaf = new RAOVarX(prng);
		leaf.init(null);
		RAOSum sum = new RAOSum(prng);
		try {
			// Sum needs exactly two operands, so both null and a one-element list are rejected.
			sum.init(null);
			fail();
		} catch (InvalidParameterException e) { }
		try {
			sum.init(Arrays.<AbstractRAOperator>asList(leaf));
			fail();
		} catch (InvalidParameterException e) { }
		sum.init(Arrays.<AbstractRAOperator>asList(leaf, leaf));
		assertEquals("Sum( VarX(), VarX() )", RAImage.printExpr(sum));
		assertEquals("VarX()", RAImage.printExpr(leaf));
	}

	@Test
	public void checkRGBRejectsBadTuples() {
		RAUtilities.checkRGB(new double[] { -1.0, 0.0, 1.0 });
		// The three tuples are too short, contain a NaN, and hold a value just above the upper
		// bound of 1.
		double[][] bad = { { 0.0, 0.0 }, { 0.0, Double.NaN, 0.0 }, { 0.0, 0.0, 1.01 } };
		for (double[] rgb : bad) {
			try {
				RAUtilities.checkRGB(rgb);
				fail(Arrays.toString(rgb));
			} catch (IllegalArgumentException e) { }
		}
	}

	@Test
	public void filterKeepsTheArityBounds() {
		List<AbstractRAOperator> ops = RAUtilities.getOperators(new RAPRNG(1));
		// With min null and max 0, exactly three operators take no operands.
		assertEquals(3, RAUtilities.filterOperatorsByArity(ops, null, 0).size());
		assertEquals(ops.size(), RAUtilities.filterOperatorsByArity(ops, null, null).size());
		for (AbstractRAOperator op : RAUtilities.filterOperatorsByArity(ops, 1, 2)) {
			assertTrue(op.getArity() >= 1 && op.getArity() <= 2);
		}
		// A minimum of 1 with no maximum drops just those three.
		assertEquals(ops.size() - 3, RAUtilities.filterOperatorsByArity(ops, 1, null).size());
	}
}
