/*
 * Stand-in for the game's Item: an item id ("minecraft:clock") and its English name ("Clock").
 */
package net.minecraft.world.item;

public class Item {
    public final String id;
    private final String name;

    public Item(String path) {
        this.id = "minecraft:" + path;
        StringBuilder b = new StringBuilder();
        for (String word : path.split("_")) {
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        this.name = b.toString();
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return id;
    }
}
