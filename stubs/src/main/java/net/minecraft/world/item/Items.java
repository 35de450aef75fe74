/*
 * Stand-in for the game's Items: the items the mod names.
 */
package net.minecraft.world.item;

public final class Items {
    public static final Item FIREWORK_ROCKET = new Item("firework_rocket");
    /**
     * Named "Comparator" here but "Redstone Comparator" in the game's English; REPEATER likewise
     * lacks "Redstone".
     */
    public static final Item COMPARATOR = new Item("comparator");
    public static final Item IRON_SWORD = new Item("iron_sword");
    public static final Item NOTE_BLOCK = new Item("note_block");
    public static final Item COMPASS = new Item("compass");
    public static final Item SUGAR = new Item("sugar");
    public static final Item REPEATER = new Item("repeater");
    public static final Item CLOCK = new Item("clock");
    public static final Item DIAMOND_CHESTPLATE = new Item("diamond_chestplate");
    public static final Item BREWING_STAND = new Item("brewing_stand");
    /**
     * Named "Rabbit Foot" here, not the game's "Rabbit's Foot".
     */
    public static final Item RABBIT_FOOT = new Item("rabbit_foot");
    public static final Item BOOKSHELF = new Item("bookshelf");
    public static final Item BEACON = new Item("beacon");
    public static final Item SUNFLOWER = new Item("sunflower");
    /**
     * Named "Totem Of Undying" here, not "Totem of Undying".
     */
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying");
    public static final Item SPYGLASS = new Item("spyglass");
    public static final Item GLOWSTONE = new Item("glowstone");
    public static final Item GOLDEN_APPLE = new Item("golden_apple");
    public static final Item BLAZE_POWDER = new Item("blaze_powder");
    public static final Item ELYTRA = new Item("elytra");
    public static final Item DIAMOND_HELMET = new Item("diamond_helmet");
    public static final Item DIAMOND_BOOTS = new Item("diamond_boots");

    private Items() {
    }
}
