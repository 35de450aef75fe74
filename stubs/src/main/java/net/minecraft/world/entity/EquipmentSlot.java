/*
 * Stand-in for the game's EquipmentSlot: the armor slots and the hands.
 */
package net.minecraft.world.entity;

public enum EquipmentSlot {
    HEAD, CHEST, LEGS, FEET, MAINHAND, OFFHAND
}
