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
			return id < 5 ? EquipMenu.frameImages[id] : null;
		}
		if (id < 20) {
			return EquipMenu.itemIcons[id - 10];
		}
		if (id < 30) {
			return id < 27 ? EquipMenu.skillIcons[id - 20] : null;
		}
		Image[] others = {EquipMenu.bossImage, EquipMenu.bannerImage3, EquipMenu.highlightImage, EquipMenu.attackImage,
				EquipMenu.buttonImage2, EquipMenu.arrowImage3, EquipMenu.badgeImage, EquipMenu.lockImage, EquipMenu.ballImage,
				EquipMenu.bannerImage2, EquipMenu.frameImage, EquipMenu.panelImage, EquipMenu.attackProImage,
				EquipMenu.bulletImage, EquipMenu.numFlashImage, EquipMenu.armorImage};
		return id - 30 < others.length ? others[id - 30] : null;
	}
}
