package main;

/**
 * A thing on the stage: the hero, an enemy, a trap, an NPC or a door. x and y are in 1/256 pixel.
 */
public class Actor {
	public int x;
	public int y;
	public int animation;
	public int frame;
	public int[] offset = new int[2];

	public void setAnimation(int animation, int frame) {
		this.animation = animation;
		this.frame = frame;
	}
}
