// Stand-in for Minecraft's ConnectedClientData (class_8792).
package net.minecraft;

public class class_8792 {
}
