package main;

import javax.microedition.lcdui.Image;

/**
 * One animation of /a.bin: its image, the modules cut from it, the frames built of modules and
 * the actions that step through frames.
 */
public final class AnimFrame {
	public int imageId;
	public byte[] modules;
	public byte[] frameBounds;
	public byte[][] frames;
	public byte[] actionLengths;
	public byte[][] actions;
	public byte[] actionFlags;
	public short[] actionParams;
	public Image image;

	/** Binds image to the stage image that imageId names. */
	public void reset() {
		image = imageOf(imageId);
	}

	/**
	 * Image ids: 0-4 the hero sheets, 10-19 the enemies, 20-26 the NPCs, then the boss, spikes,
	 * broken bridge, darts, platform, gun, spears, stone tablet, ball, door, the CEO, food, the
	 * attack effect, bullets, the number flash and the arrow pad.
	 */
	static Image imageOf(int id) {
		if (id < 10) {
			return id < 5 ? EquipMenu.heroImages[id] : null;
		}
		if (id < 20) {
			return EquipMenu.enemyImages[id - 10];
		}
		if (id < 30) {
			return id < 27 ? EquipMenu.npcImages[id - 20] : null;
		}
		Image[] others = {EquipMenu.bossImage, EquipMenu.spikeImage, EquipMenu.bridgeImage, EquipMenu.dartImage,
				EquipMenu.platformImage, EquipMenu.gunImage, EquipMenu.spearImage, EquipMenu.tabletImage, EquipMenu.ballImage,
				EquipMenu.doorImage, EquipMenu.ceoImage, EquipMenu.foodImage, EquipMenu.attackProImage,
				EquipMenu.bulletImage, EquipMenu.numFlashImage, EquipMenu.arrowPadImage};
		return id - 30 < others.length ? others[id - 30] : null;
	}
}
