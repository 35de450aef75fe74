/*
 * Stand-in for the game's Util: getPlatform().openFile asks the OS to show a file or folder; the
 * stand-in only records the path in standin.Client.opened and starts nothing.
 */
package net.minecraft.util;

import java.io.File;

import standin.Client;

public final class Util {
    private Util() {
    }

    public static OS getPlatform() {
        return OS.CURRENT;
    }

    public enum OS {
        CURRENT;

        public void openFile(File file) {
            Client.opened.add(file.toPath());
        }
    }
}
