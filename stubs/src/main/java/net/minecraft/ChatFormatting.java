/*
 * Stand-in for the game's ChatFormatting: the text styles (only bold is used).
 */
package net.minecraft;

public enum ChatFormatting {
    BOLD
}
