/*
 * Stand-in for the Windows look and feel, which a Linux JDK lacks (see README): ui.SendFileUI
 * asks for it by name and shows no window without it. It is the Metal look and feel; on a
 * Windows JDK the JDK's own class is loaded instead of this one.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
    private static final long serialVersionUID = 1L;
}
