/*
 * Stand-in for the game's CharacterEvent: one typed character given to a screen.
 */
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
    /** As the game's chat rule: printable, and not the section sign or DEL. */
    public boolean isAllowedChatCharacter() {
        return codepoint >= ' ' && codepoint != 0xA7 && codepoint != 127;
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
