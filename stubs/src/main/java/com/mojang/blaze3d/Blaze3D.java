/*
 * Stand-in for the game's Blaze3D platform helper: openPath asks the OS to show a file or folder;
 * the stand-in only records the path in standin.Client.opened and starts nothing.
 */
package com.mojang.blaze3d;

import java.nio.file.Path;

import standin.Client;

public final class Blaze3D {
    private Blaze3D() {
    }

    public static void openPath(Path path) {
        Client.opened.add(path);
    }
}
