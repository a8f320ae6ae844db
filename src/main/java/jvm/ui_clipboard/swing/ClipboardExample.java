/*
 * Reports the system clipboard through ClipboardUtil, printing one line for the first case that
 * holds: no clipboard, offered text, then image data.
 */
package jvm.ui_clipboard.swing;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;

/** Prints what the system clipboard holds: its text, else its image's width and height. */
public final class ClipboardExample {

    private ClipboardExample() {
        throw new UnsupportedOperationException("snh");
    }

    public static void main(String[] args) {
        if(ClipboardUtil.getSystemClipboard2() == null)
            System.out.println("The system clipboard could not be obtained.");
        else if(ClipboardUtil.isFlavorSupported(DataFlavor.stringFlavor))
            System.out.println("Text: " + ClipboardUtil.getClipboardData(DataFlavor.stringFlavor));
        else if(ClipboardUtil.getClipboardData(DataFlavor.imageFlavor) instanceof Image image)
            System.out.println("Image: " + image.getWidth(null) + " x " + image.getHeight(null));
        else
            System.out.println("The clipboard holds nothing that can be read.");
    }
}
