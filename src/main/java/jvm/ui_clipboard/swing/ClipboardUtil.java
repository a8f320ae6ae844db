package jvm.ui_clipboard.swing;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.input.DataFormat;

import ln.base_util.SystemUtil;
import ln.base_util.ThreadUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ClipboardUtil {

    private static final int MAX_ATTEMPTS = 3;
    private static final long RETRY_DELAY_MS = 500;

    private ClipboardUtil() {
        throw new UnsupportedOperationException("snh");
    }

    static boolean isFlavorSupported(@NotNull DataFlavor desiredFlavor) {
        Transferable clipboardContents = getClipboardContents();
        return (clipboardContents != null) && clipboardContents.isDataFlavorSupported(desiredFlavor);
    }

    static @Nullable Object getClipboardData(@NotNull DataFlavor desiredFlavor) {
        Transferable clipboardContents = getClipboardContents();
        if(clipboardContents == null)
            return null;
        // This check runs before the macOS branch, so the JavaFX read happens only when AWT
        // reports the flavor.
        if( ! clipboardContents.isDataFlavorSupported(desiredFlavor))
            return null;

        try {
            if(desiredFlavor.equals(DataFlavor.imageFlavor) && SystemUtil.isMac_OS_X()) {
                // On macOS the image is read through the JavaFX clipboard instead.
                return new FxImageReader().readImage();
            } else {
                return clipboardContents.getTransferData(desiredFlavor);
            }
        }
        catch(IOException | UnsupportedFlavorException ignore) {
            // Read failures yield null, the same as an unsupported flavor.
            return null;
        }
    }

    /** Returns null if the system clipboard could not be obtained after all attempts. */
    static @Nullable Clipboard getSystemClipboard2() {
        Clipboard clipboard = null;
        // The check runs before the increment, so i takes 0, 1 and 2: three attempts, with up to 3
        // × 500 ms = 1.5 s of waiting before null is returned.
        for(int i=0; i++ < MAX_ATTEMPTS;) {
            try {
                clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                break;
            }
            catch(IllegalStateException stateException) {
                // the clipboard is currently unavailable - try again later
                ThreadUtil.sleep(RETRY_DELAY_MS);
            }
        }
        return clipboard;
    }

    private static @Nullable Transferable getClipboardContents() {
        Clipboard clipboard = getSystemClipboard2();
        if(clipboard == null)
            return null;

        try {
            return clipboard.getContents(null);
        }
        catch(IllegalStateException stateException) {
            // The clipboard is currently unavailable; wait and try once more
            try {
                // small wait
                Thread.sleep(200);
            }
            catch(InterruptedException ex) {
                // add the suppressed
                stateException.addSuppressed(ex);
                // Thread.sleep has already cleared the interrupt status; the original exception is
                // rethrown with the interrupt attached to it.
                throw stateException;
            }
            // A second failure here propagates the IllegalStateException to the caller.
            return clipboard.getContents(null);
        }
        catch(IllegalArgumentException illegalArgumentException) {
            // A failure while sorting the offered flavors is treated as empty contents
            if(illegalArgumentException.getMessage().contains("Comparison method violates its general contract!"))
                return null;
            else
                throw illegalArgumentException;
        }
    }

    private static class FxImageReader {
        Object readImage() {
            try {
                // Creating a JFXPanel starts the JavaFX runtime; Platform.runLater fails if the
                // runtime has not been started.
                new JFXPanel(); // Must instantiate before Platform.runLater().
                CountDownLatch monitor = new CountDownLatch(1);
                ImageHolder imgHolder = new ImageHolder();
                Platform.runLater(() -> {
                    try {
                        Image fxImage = (Image) javafx.scene.input.Clipboard.getSystemClipboard().getContent(DataFormat.IMAGE);
                        // Width and height are doubles and are truncated to int.
                        BufferedImage img = new BufferedImage((int) fxImage.getWidth(), (int) fxImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
                        SwingFXUtils.fromFXImage(fxImage, img);
                        imgHolder.image = img;
                    }
                    finally {
                        monitor.countDown();
                    }
                });
                // The latch hands the image from the JavaFX thread to this one; countDown follows
                // the assignment, so the value is visible once await returns.
                // When the JavaFX clipboard has no image or the read fails, null is returned.
                monitor.await();
                return imgHolder.image;
            }
            catch(InterruptedException ex) {
                throw new IllegalStateException("snh", ex);
            }
        }
    }

    private static class ImageHolder {
        Object image;
    }
}
