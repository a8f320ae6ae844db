/*
 * Tests ClipboardUtil and ClipboardExample against the real system clipboard, which all tests
 * share: each first places contents there with setSystemClipboard, then reads them back through
 * ClipboardUtil. The macOS test sets os.name for the duration of one read, since SystemUtil reads
 * that property at each call, and restores it afterwards. The example test captures System.out to
 * check the printed line.
 */
package jvm.ui_clipboard.swing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;

import javafx.embed.swing.JFXPanel;

import org.junit.jupiter.api.Test;

class ClipboardUtilTest {

    /**
     * Opaque red in the ARGB form that setRGB and getRGB use.
     */
    private static final int RED = 0xFFFF0000;

    @Test
    void isFlavorSupportedTellsWhatTheClipboardOffers() {
        setSystemClipboard(new StringSelection("text"));
        assertTrue(ClipboardUtil.isFlavorSupported(DataFlavor.stringFlavor));
        assertFalse(ClipboardUtil.isFlavorSupported(DataFlavor.imageFlavor));
    }

    @Test
    void getClipboardDataReadsTheFlavorOffered() {
        setSystemClipboard(new StringSelection("a\nb"));
        assertEquals("a\nb", ClipboardUtil.getClipboardData(DataFlavor.stringFlavor));
        // A flavor the contents do not offer gives null, not an exception.
        assertNull(ClipboardUtil.getClipboardData(DataFlavor.imageFlavor));

        BufferedImage image = redDotImage();
        setSystemClipboard(new ImageSelection(image));
        // Expects the very instance that ImageSelection returns.
        assertSame(image, ClipboardUtil.getClipboardData(DataFlavor.imageFlavor));
    }

    @Test
    void getSystemClipboard2GivesTheSystemClipboard() {
        Clipboard clipboard = ClipboardUtil.getSystemClipboard2();
        assertSame(Toolkit.getDefaultToolkit().getSystemClipboard(), clipboard);
        clipboard.setContents(new StringSelection("set"), null);
        assertEquals("set", ClipboardUtil.getClipboardData(DataFlavor.stringFlavor));
    }

    @Test
    void getClipboardDataReadsImagesThroughJavaFxOnMac() {
        new JFXPanel(); // starts JavaFX for this system before os.name is changed
        setSystemClipboard(new ImageSelection(redDotImage()));
        // The macOS path yields an ARGB image though the source is RGB, so contents are checked by
        // size and by pixels: the red dot at (3, 2) and a corner that is not red.
        BufferedImage image = assertInstanceOf(BufferedImage.class, getImageDataOnMac());
        assertEquals(BufferedImage.TYPE_INT_ARGB, image.getType());
        assertEquals(7, image.getWidth());
        assertEquals(5, image.getHeight());
        assertEquals(RED, image.getRGB(3, 2));
        assertNotEquals(RED, image.getRGB(0, 0));

        // AWT offers the image flavor, but its data cannot be read, so JavaFX gets no image
        setSystemClipboard(new ImageSelection(null));
        // Runs preemptively with a limit, so a read that blocks fails the test instead of hanging
        // it.
        assertNull(assertTimeoutPreemptively(Duration.ofSeconds(10), ClipboardUtilTest::getImageDataOnMac));
    }

    private static Object getImageDataOnMac() {
        String osName = System.getProperty("os.name");
        try {
            System.setProperty("os.name", "Mac OS X");
            return ClipboardUtil.getClipboardData(DataFlavor.imageFlavor);
        }
        finally {
            // Restored in finally, so later tests see the real os.name even when the read throws.
            System.setProperty("os.name", osName);
        }
    }

    @Test
    void examplePrintsTheImageSize() {
        setSystemClipboard(new ImageSelection(redDotImage()));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true));
            ClipboardExample.main(new String[0]);
        }
        finally {
            // Restored even if main throws, so later output is not swallowed.
            System.setOut(out);
        }
        // strip drops the line separator that println adds.
        assertEquals("Image: 7 x 5", printed.toString().strip());
    }

    private static BufferedImage redDotImage() {
        // Pixels other than (3, 2) keep their initial value 0, which is black.
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 2, RED);
        return image;
    }

    private static void setSystemClipboard(Transferable contents) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
    }

    /**
     * Offers only the image flavor; a null image makes getTransferData throw IOException, giving a
     * clipboard that claims an image it cannot deliver.
     */
    private record ImageSelection(BufferedImage image) implements Transferable {
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {DataFlavor.imageFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws IOException {
            if(image == null)
                throw new IOException("no image");
            return image;
        }
    }
}
